/*
 * Adds the subscription flag and a credentials view to the user-credential preferences.
 * isSubscriptionActive reads the same key that setSubscriptionActive writes, defaulting to false.
 * userCredentials returns the stored id, user and password only while the stored token is not
 * blank; otherwise it returns empty user and password.
 */
package account.auth

import app.base.MainApplication
import q.a.b.auth.UserCredentials
import app.prefs.AppPrefs.UserCredentialsPrefs

class SubscriptionPrefs(app: MainApplication) : UserCredentialsPrefs(app) {

    val isSubscriptionActive: Boolean
        get() = getBoolean("has_active_subscription_key", false)

    val userCredentials: UserCredentials
        get() = if (!getToken().isBlank()) {
            UserCredentials(getUserId(), user = getUser(), password = getPassword())
        } else UserCredentials(user = "", password = "")

    fun setSubscriptionActive(active: Boolean) {
        putBoolean("has_active_subscription_key", active)
    }

    companion object {

        const val ACTIVE_SUBSCRIPTION_KEY = "has_active_subscription_key"
    }
}
