/*
 * Prints every error's stack trace first, then wraps an HTTP failure as the cause of a new
 * Exception and re-emits other errors unchanged.
 */
package tv.floatleft.flicast.lucasoil.auth

import retrofit2.HttpException
import rx.Single
import rx.functions.Func1
import app.elrara.model.ElraraAuthResult

object PrintingErrorHandler : Func1<Throwable, Single<ElraraAuthResult?>?> {
    override fun call(throwable: Throwable?): Single<ElraraAuthResult?>? {
        // A null throwable skips printing and goes out through the non-HTTP branch.
        throwable?.printStackTrace()
        return if (throwable is HttpException) {
            Single.error<ElraraAuthResult>(Exception(throwable))
        } else {
            Single.error<ElraraAuthResult>(throwable)
        }
    }
}
