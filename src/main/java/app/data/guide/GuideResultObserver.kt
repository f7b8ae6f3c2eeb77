/*
 * Passes each emitted Shelf to the callback with a null error, and an error with a null Shelf;
 * completion reports nothing.
 */
package app.data.guide

import app.video.model.Shelf
import rx.Observer

class GuideResultObserver(private val callback: (error: Throwable?, result: Shelf?) -> Unit): Observer<Shelf> {

    override fun onCompleted() {}

    override fun onNext(s: Shelf?) {
        callback(null, s)
    }

    override fun onError(e: Throwable?) {
        callback(e, null)
    }
}
