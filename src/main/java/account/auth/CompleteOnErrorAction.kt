/*
 * Ends loginWithPassword normally on any error, ignoring the Throwable itself.
 */
package account.auth

import rx.functions.Action1

class CompleteOnErrorAction(private val action: AuthenticatedAction) : Action1<Throwable> {

    override fun call(e: Throwable) {
        action.finish()
    }
}
