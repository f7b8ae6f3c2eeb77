/*
 * Keeps the signed-in user's email and a subscription flag in preferences. It pairs the email with
 * the inherited password to build credentials and decide login state.
 */
package app.auth.inplay

import android.content.Context
import q.a.b.auth.UserCredentials
import app.prefs.AppPrefs

open class AuthPrefs(ctx: Context) : AppPrefs.UserCredentialsPrefs(ctx) {

	companion object {
		const val emailKey = "email_key"
		const val activeSubscriptionKey = "has_active_subcription_key"
	}

	val user2: UserCredentials
		get() = UserCredentials(null, getEmail(), getEmail(), getPassword())

	fun getEmail(): String = getString(emailKey, "")!!
	fun isLoggedIn(): Boolean = !getEmail().isBlank() && !getPassword().isBlank()

	var hasActiveSubscription: Boolean
		set(value) = putBoolean(activeSubscriptionKey, value)
		get() = getBoolean(activeSubscriptionKey, false)

	fun saveEmail(value: String) = putString(emailKey, value)

	/**
	 * emailAddress must be non-null, or the !! throws before anything is written.
	 */
	fun saveCredentials(value: UserCredentials) {
		saveEmail(value.emailAddress!!)
		setPassword(value.secret)
	}
}
