/*
 * Forwards each VideoInfo emitted by an Rx stream to the callback with a null error, and an error
 * with a null result; completion reports nothing.
 */
package app.data.guide

import app.video.model.VideoInfo
import rx.Observer

class GuideListObserver(private val callback: (error: Throwable?,result: VideoInfo?) -> Unit): Observer<VideoInfo> {

    override fun onNext(l: VideoInfo?) {
        callback(null, l)
    }

    override fun onCompleted() {}

    override fun onError(e: Throwable?) {
        callback(e, null)
    }
}
