/*
 * Declares what a content screen asks of its presenter, on top of playback tracking: auth checks,
 * category search and paging, per-item content actions, menu option filtering and deep link
 * resolution. Most results come back as an error-or-value callback pair, and methods that return a
 * Subscription let the caller cancel the request.
 */
package app.content.presenter

import q.a.b.r.j.playback.PlaybackTracker
import app.video.model.ContentItem
import app.video.model.ContentItem2
import app.video.model.PlaybackRequest
import rx.Subscription
import tv.floatleft.flicore.config.FLIConfigModel

interface ContentPresenter : PlaybackTracker {

    val isAvailable: Boolean

    fun observeAuthState(callback: (Throwable?, Boolean?) -> Unit): Subscription?

    fun searchCategories(deepLink: String?, callback: (Throwable?, List<ContentItem>?) -> Unit): Subscription?

    fun loadNextPage(page: Int, callback: (Throwable?, ContentItem?) -> Unit): Subscription?

    fun filterOptions(
        content: ContentItem2?,
        options: ArrayList<Map.Entry<String, FLIConfigModel.MenuItem>>,
        callback: (ArrayList<Map.Entry<String, FLIConfigModel.MenuItem>>) -> Unit
    )

    /**
     * These default bodies do nothing, so unless an implementation overrides them the callback is
     * never invoked.
     */
    fun checkContent(content: ContentItem2, callback: (Throwable?, Boolean?) -> Unit) = Unit

    fun prepareContent(content: ContentItem2, callback: (Throwable?, Boolean?) -> Unit) = Unit

    fun resolveDeepLink(deepLinkItem: PlaybackRequest, categories: List<ContentItem>?): PlaybackRequest

    fun loadCategoryItems(categories: List<ContentItem>?, callback: (Throwable?, ContentItem?) -> Unit): Subscription?

    fun loadCategoryItem(categoryItem: ContentItem, index: Int, callback: (Throwable?, ContentItem?) -> Unit) = Unit

}
