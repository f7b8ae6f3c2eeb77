/*
 * Defines an asynchronous fetch of a category that reports its outcome through a callback.
 */
package app.playback.resume

import app.video.model.ContentItem
import rx.Subscription

interface CategoryLoader {

    fun loadCategory(category: ContentItem, callback: (Throwable?, ContentItem?) -> Unit): Subscription?
}
