/*
 * Recovery function for the products Observable: an HTTP failure becomes an exception whose
 * message is the status reason phrase from message(), and any other error is re-emitted as it is.
 */
package tv.floatleft.flicast.lucasoil.auth

import retrofit2.HttpException
import rx.Observable
import rx.functions.Func1
import app.model.catalog.SubscriptionResponse

/**
 * Handles errors from Elrara API and translate them in exceptions.
 */
object ErrorProductsHandler : Func1<Throwable, Observable<SubscriptionResponse?>?> {
    override fun call(throwable: Throwable?): Observable<SubscriptionResponse?>? {
        return if (throwable is HttpException) {
            Observable.error(Exception(throwable.message()))
        } else {
            Observable.error<SubscriptionResponse>(throwable)
        }
    }
}
