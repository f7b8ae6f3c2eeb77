/*
 * Reports success with the shared flag from syncPurchases, ignoring the value the registration
 * chain emitted.
 */
package account.auth

import kotlin.jvm.internal.Ref
import rx.functions.Action1

class PurchaseResultAction(private val callback: (Throwable?, Boolean?) -> Unit, private val flag: Ref.BooleanRef) : Action1<Boolean> {

    override fun call(b1: Boolean?) {
        callback(null, flag.element)
    }
}
