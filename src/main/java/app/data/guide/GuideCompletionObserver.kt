/*
 * Adapts an Rx Shelf stream to a callback: emitted items are ignored, completion reports the guide
 * given at construction, and an error reports the exception with a null result.
 */
package app.data.guide

import app.video.model.Shelf
import rx.Observer

class GuideCompletionObserver(private val callback: (error: Throwable?, result: Shelf?) -> Unit,
                              private val guide: Shelf) :
            Observer<Shelf> {

    override fun onNext(t: Shelf?) {}

    override fun onCompleted() {
        callback(null, guide)
    }

    override fun onError(e: Throwable?) = callback(e, null)
}
