/*
 * Declares what a related-content presenter offers on top of PlaybackTracker: loading categories
 * and pages of category items, watching the session, resolving deep links and editing favorites.
 * Results arrive through (error, value) callbacks, and most loaders also return an Rx
 * Subscription.
 */
package app.content.related

import app.video.model.ContentItem
import app.video.model.ContentItem2
import app.video.model.PlaybackRequest
import q.a.b.r.j.playback.PlaybackTracker
import rx.Subscription

interface RelatedContract : PlaybackTracker {

    /**
     * These three default to doing nothing, so an implementation that does not override them never
     * calls back.
     */
    fun selectItem(category: ContentItem, index: Int, callback: (Throwable?, ContentItem?) -> Unit) = Unit
    fun addContent(content: ContentItem2, callback: (Throwable?, Boolean?) -> Unit) = Unit
    fun removeContent(content: ContentItem2, callback: (Throwable?, Boolean?) -> Unit) = Unit

    fun isAvailable(): Boolean
    fun resolveDeepLink(item: PlaybackRequest, categories: List<ContentItem>?): PlaybackRequest
    fun loadCategories(callback: (thr: Throwable?, data: List<ContentItem>?) -> Unit): Subscription?
    fun loadInitialItems(categories: List<ContentItem>?, callback: (Throwable?, ContentItem?) -> Unit): Subscription?
    fun loadMoreItems(view: Int, callback: (Throwable?, ContentItem?) -> Unit): Subscription?
    fun observeSession(callback: (Throwable?, Boolean?) -> Unit): Subscription?
}
