/*
 * An HTTP failure becomes an exception carrying only the status reason phrase, so the response
 * body is dropped, unlike ErrorBodyHandler; other errors pass through unchanged.
 */
package tv.floatleft.flicast.lucasoil.auth

import rx.Single
import rx.functions.Func1
import app.elrara.model.ElraraAuthResult

/**
 * Handles errors from Elrara API and translate them in exceptions.
 */
object ErrorToExceptionHandler : Func1<Throwable, Single<ElraraAuthResult?>?> {
    override fun call(throwable: Throwable?): Single<ElraraAuthResult?>? {
        return if (throwable is retrofit2.HttpException) {
            val jErrorResult = Exception(throwable.message())
            Single.error<ElraraAuthResult>(jErrorResult)
        } else {
            Single.error<ElraraAuthResult>(throwable)
        }
    }
}
