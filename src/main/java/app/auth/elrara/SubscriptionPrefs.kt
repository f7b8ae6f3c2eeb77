/*
 * Stores subscription state on top of the inherited credential preferences: an active-subscription
 * flag, a second token and three entitlement flags, each under a fixed key, with getters returning
 * false or an empty string when nothing is stored.
 */
package app.auth.elrara

import app.base.MainApplication
import q.a.b.auth.UserCredentials
import app.prefs.AppPrefs.UserCredentialsPrefs

class SubscriptionPrefs(app: MainApplication) : UserCredentialsPrefs(app) {

    fun isSubscriptionActive() : Boolean {
        return getBoolean(activeSubscriptionKey, false)
    }

    fun setSubscriptionActive(value: Boolean) {
        putBoolean(activeSubscriptionKey, value)
    }

    fun getToken2(): String {
        // The getter returns an empty string when nothing is stored, and callers treat a blank
        // value as having no token.
        return getString(tokenKey, "")!!
    }

    fun setToken2(value: String) {
        putString(tokenKey, value)
    }

    fun hasLegacyEntitlement(): Boolean {
        return getBoolean(legacyEntitlementKey, false)
    }

    fun setLegacyEntitlement(value: Boolean) {
        putBoolean(legacyEntitlementKey, value)
    }

    fun hasMonthlyEntitlement(): Boolean {
        return getBoolean(monthEntitlementKey, false)
    }

    fun setMonthlyEntitlement(value: Boolean) {
        putBoolean(monthEntitlementKey, value)
    }

    fun hasYearlyEntitlement(): Boolean {
        return getBoolean(yearEntitlementKey, false)
    }

    fun setYearlyEntitlement(value: Boolean) {
        putBoolean(yearEntitlementKey, value)
    }

    fun buildUser() : UserCredentials {
        // Combines the inherited stored user id, user name and password into one credentials
        // object.
        return UserCredentials(getUserId(), user = getUser(), password = getPassword())
    }

    companion object {
        const val tokenKey = "token_key"
        const val activeSubscriptionKey = "has_active_subscription_key"
        const val monthEntitlementKey = "has_month_ent"
        const val yearEntitlementKey = "has_year_ent"
        const val legacyEntitlementKey = "has_legacy_ent"
    }
}
