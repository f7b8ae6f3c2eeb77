package app.auth.inplay

import android.content.Context
import q.a.b.auth.UserCredentials
import app.prefs.AppPrefs

open class AuthPrefs(ctx: Context) : AppPrefs.UserCredentialsPrefs(ctx) {

	companion object {
		const val emailKey = "email_key"
		const val activeSubscriptionKey = "has_active_subcription_key"
	}

	/**
	 * The stored email fills both name fields.
	 */
	val user: UserCredentials
		get() = UserCredentials(null, getEmail(), getEmail(), password)

	fun getEmail(): String = getString3(emailKey, "")!!
	/**
	 * Counts as logged in only when both the stored email and the password are non-blank.
	 */
	fun isLoggedIn(): Boolean = !getEmail().isBlank() && !password.isBlank()

	var hasActiveSubscription: Boolean
		set(value) = putBoolean(activeSubscriptionKey, value)
		get() = getBoolean3(activeSubscriptionKey, false)

	fun saveEmail(value: String) = putString(emailKey, value)

	fun saveCredentials(value: UserCredentials) {
		// Throws if emailAddress is null.
		saveEmail(value.emailAddress!!)
		password = value.secret
	}
}
