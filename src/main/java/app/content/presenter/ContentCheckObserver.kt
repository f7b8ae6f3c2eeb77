/*
 * Passes the single Boolean the stream emits to the callback with a null error; on failure it
 * reports the error together with the content's current downloaded flag.
 */
package app.content.presenter

import app.video.model.ContentItem2
import rx.Observer

class ContentCheckObserver(
    private val callback: (Throwable?, Boolean?) -> Unit,
    private val content: ContentItem2
) : Observer<Any?> {
    override fun onNext(t: Any?) {
        onResult(t as Boolean)
    }

    override fun onError(e: Throwable?) {
        callback.invoke(e, content.downloaded)
    }

    override fun onCompleted() = Unit

    private fun onResult(isDownloadedOrWatched: Boolean) {
        callback.invoke(null, isDownloadedOrWatched)
    }
}
