/*
 * On an Amazon or Play purchase failure, reports the error with the shared flag as it stood when
 * the chain failed.
 */
package account.auth

import kotlin.jvm.internal.Ref
import rx.functions.Action1

class SubscriptionErrorAction(private val callback: (Throwable?, Boolean?) -> Unit, private val flag: Ref.BooleanRef) : Action1<Throwable> {

    override fun call(e: Throwable?) {
        callback(e, flag.element)
    }
}
