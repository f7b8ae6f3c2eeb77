/*
 * Used with onErrorResumeNext: an HTTP failure becomes an exception whose message is only the
 * status code, so a 404 becomes "404"; other errors pass through unchanged.
 */
package tv.floatleft.flicast.lucasoil.auth

import rx.Single
import rx.functions.Func1
import app.elrara.model.ElraraSubscriptionResultClient

object ErrorCodeHandler : Func1<Throwable, Single<ElraraSubscriptionResultClient?>?> {
    override fun call(throwable: Throwable?): Single<ElraraSubscriptionResultClient?>? {
        return if (throwable is retrofit2.HttpException) {
            Single.error(Exception(throwable.code().toString()))
        } else {
            Single.error<ElraraSubscriptionResultClient>(throwable)
        }
    }
}
