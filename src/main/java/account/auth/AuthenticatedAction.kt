package account.auth

import kotlin.jvm.internal.Ref

/**
 * Runs after both success and error of login, so the callback never receives an error.
 */
class AuthenticatedAction(private val accountManager: AccountManager, private val authenticated: Ref.BooleanRef, private val callback: (Throwable?, Boolean?) -> Unit) : Function0<Unit> {

    // Drops the stored auth when the login did not succeed, then reports the result
    fun finish() {
        if (!authenticated.element) {
            accountManager.elraraService.clearStoredAuth()
        }
        callback(null, authenticated.element)
    }

    override fun invoke() {
        finish()
    }
}
