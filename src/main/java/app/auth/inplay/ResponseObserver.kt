/*
 * Adapts a ResponseBody stream to a callback: bodies are only logged, completion reports true, and
 * errors pass through with null.
 */
package app.auth.inplay

import app.logging.logfli
import okhttp3.ResponseBody
import rx.Observer

class ResponseObserver(private val callback: (Throwable?, Boolean?) -> Unit) :
	Observer<ResponseBody> {

	override fun onNext(response: ResponseBody?) {
		response?.toString()?.logfli()
	}

	override fun onCompleted() {
		callback(null, true)
	}

	override fun onError(e: Throwable?) {
		callback(e, null)
	}
}
