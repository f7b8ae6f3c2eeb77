/*
 * Replaces an HTTP 422 failure with a "Password must contain at least 6 characters" error; any
 * other error, including non-HTTP ones, is passed on unchanged, always with a null result.
 */
package account.auth

import retrofit2.HttpException
import rx.functions.Action1

class PasswordLengthErrorAction(private val callback: (Throwable?, Boolean?) -> Unit) : Action1<Throwable> {

    override fun call(e: Throwable) {
        var code: Int
        var reportedError = e
        val error = e as? HttpException
        if (error != null) {
            code = error.code()
            code = if (code == 422) 1 else 0
        } else {
            code = 0
        }
        if (code != 0) {
            reportedError = Throwable("Password must contain at least 6 characters")
        }
        callback(reportedError, null)
    }
}
