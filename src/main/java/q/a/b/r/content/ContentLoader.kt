/*
 * Declares three asynchronous loads. Each load reports through a callback that receives either an
 * error or a result, and returns the Subscription that drives it.
 */
package q.a.b.r.content

import app.video.model.Shelf
import rx.Subscription

interface ContentLoader {
    fun loadGuide(guide: Shelf, query: String?, callback: (Throwable?, Shelf?) -> Unit): Subscription
    fun loadMetadata(callback: (Throwable?, Map<String, String>?) -> Unit): Subscription
    fun loadCategories(callback: (Throwable?, List<String>?) -> Unit): Subscription
}
