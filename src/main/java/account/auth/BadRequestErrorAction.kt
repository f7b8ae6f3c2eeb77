/*
 * Maps an error whose message parses to 400 to (null, false); any other error is passed on with a
 * null result.
 */
package account.auth

import rx.functions.Action1

class BadRequestErrorAction(private val callback: (Throwable?, Boolean?) -> Unit) : Action1<Throwable> {

    override fun call(e: Throwable?) {
        val status = e?.message?.toIntOrNull()
        if (status != null && status == 400) {
            callback(null, false)
            return
        }
        callback(e, null)
    }
}
