/*
 * Used with onErrorResumeNext: an HTTP failure is replaced by an exception whose message is the
 * response's error body text, and other errors pass through unchanged.
 */
package tv.floatleft.flicast.lucasoil.auth

import rx.Single
import rx.functions.Func1
import app.elrara.model.ElraraAuthResult

object ErrorBodyHandler : Func1<Throwable, Single<ElraraAuthResult?>?> {
    override fun call(throwable: Throwable?): Single<ElraraAuthResult?>? {
        return if (throwable is retrofit2.HttpException) {
            // With no error body, the new exception's message is null.
            val body = throwable.response()?.errorBody()?.string()
            val jErrorResult = Exception(body)
            Single.error<ElraraAuthResult>(jErrorResult)
        } else {
            Single.error<ElraraAuthResult>(throwable)
        }
    }
}
