/*
 * Forwards each emitted item to the callback with a null error, and any error with a null item;
 * completion reports nothing.
 */
package app.content.presenter

import app.video.model.ContentItem
import rx.Observer

class CategoryItemObserver(
    private val callback: (Throwable?, ContentItem?) -> Unit
) : Observer<ContentItem?> {

    override fun onNext(t: ContentItem?) {
        callback.invoke(null, t)
    }

    override fun onError(e: Throwable?) {
        callback.invoke(e, null)
    }

    override fun onCompleted() = Unit
}
