/*
 * Forwards the subscription check result as (null, result) without changing it.
 */
package account.auth

import rx.functions.Action1

class CredentialsResultAction(private val callback: (Throwable?, Boolean?) -> Unit) : Action1<Boolean> {

    override fun call(b: Boolean?) {
        callback(null, b)
    }
}
