/*
 * Ignores the items from the merged category loads and reports once. At completion it sends
 * NoCategoryContentError if every category in the list has empty content at that moment, and
 * otherwise a null error and null item. Any error is printed and forwarded.
 */
package app.content.presenter

import q.a.b.r.j.playback.NoCategoryContentError
import app.video.model.ContentItem
import rx.Observer

class EmptyCategoriesObserver(
    private val list: List<ContentItem>,
    private val callback: (Throwable?, ContentItem?) -> Unit
) : Observer<ContentItem?> {

    override fun onNext(t: ContentItem?) = Unit

    override fun onError(e: Throwable?) {
        e?.printStackTrace()
        callback.invoke(e, null)
    }

    override fun onCompleted() {
        if(list.all { it.content.isEmpty() }) {
            callback.invoke(NoCategoryContentError(), null)
        } else {
            callback.invoke(null, null)
        }
    }
}
