/*
 * Groups the app's persisted settings into typed stores, each a nested subclass that fixes one
 * SharedPreferences file and a set of key constants. Subclasses of AppPrefs open a named private
 * file when constructed. DefaultPrefs subclasses share the app's default preferences file, so
 * CaptionsPrefs and InstallIdPrefs live in one file and a clear() on either wipes both. Typed
 * getters and setters only pick a key and a default, then hand off to PrefsStore's generic reads
 * and writes. Objects are stored as Gson JSON strings.
 */
package app.prefs

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import app.config.getAnalyticsConfig
import app.video.model.MvpdCountry
import app.video.model.MvpdProvider
import app.logging.logPrint
import com.google.gson.Gson
import java.util.Date

/**
 * The private constructor lets only classes nested here extend AppPrefs, and the name picks which
 * preferences file the instance reads and writes.
 */
abstract class AppPrefs private constructor(context: Context, name: String) : PrefsStore() {
    override val preferences: SharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    /**
     * Open so that CaptionsPrefs and InstallIdPrefs can share the default preferences file instead
     * of a named one.
     */
    open class DefaultPrefs(context: Context?) : PrefsStore() {
        override val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
    }

    class UserSettingsPrefs(ctx: Context) :
        AppPrefs(ctx, "app_user_settings_prefs") {
        companion object {
            const val TRACKER_ENABLED_KEY = "user_preferences_enable_tracker"
        }

        /**
         * When the key has never been written, the default is the opposite of the custom analytics
         * provider's enabled flag. Enabled true gives false, enabled false gives true, and no
         * provider gives !true, so false. Once setTrackerEnabled has run, the stored value wins.
         */
        fun getTrackerEnabled(): Boolean {
            val testProvider = getAnalyticsConfig().providers.customProvider

            return getBoolean(TRACKER_ENABLED_KEY, !(testProvider?.enabled ?: true))
        }

        fun setTrackerEnabled(enabled: Boolean) {
            putBoolean(TRACKER_ENABLED_KEY, enabled)
        }
    }

    open class UserCredentialsPrefs(ctx: Context) :
        AppPrefs(ctx, "user_credentials_prefs") {
        companion object {
            const val USER_ID_KEY = "user_id_key"
            const val USER_KEY = "user_key"
            const val PASSWORD_KEY = "password_key"
            const val SESSION_KEY = "session_key"
            const val TOKEN_KEY = "token_key"
            const val REDIRECT_URL_KEY = "redirect_url_key"
            const val MVPD_KEY = "mvpd_key"
            const val MVPD_COUNTRY_KEY = "mvpd_country_key"
        }

        /**
         * String getters default to an empty string, so unset keys read as "", and values written
         * through putString are never null.
         */
        fun getUserId() = getString(USER_ID_KEY, "")!!

        fun getUser() = getString(USER_KEY, "")!!

        fun getPassword() = getString(PASSWORD_KEY, "")!!

        fun getSession() = getString(SESSION_KEY, "")!!

        fun getToken() = getString(TOKEN_KEY, "")!!

        fun getRedirectUrl() = getString(REDIRECT_URL_KEY, "")!!

        /**
         * Returns null when the key is absent; otherwise the stored JSON is parsed back into an
         * MvpdProvider.
         */
        fun getMvpd() =
            getString(MVPD_KEY, null)?.let { Gson().fromJson(it, MvpdProvider::class.java) }

        fun getMvpdCountry() =
            getString(MVPD_COUNTRY_KEY, null)?.let { Gson().fromJson(it, MvpdCountry::class.java) }

        fun setUserId(value: String) {
            putString(USER_ID_KEY, value)
        }

        fun setUser(value: String) {
            putString(USER_KEY, value)
        }

        fun setPassword(value: String) {
            putString(PASSWORD_KEY, value)
        }

        fun setSession(value: String) {
            putString(SESSION_KEY, value)
        }

        fun setToken(value: String) {
            putString(TOKEN_KEY, value)
        }

        fun setRedirectUrl(value: String) {
            putString(REDIRECT_URL_KEY, value)
        }

        /**
         * Passing null stores the JSON text null rather than removing the key, and getMvpd parses
         * that back to null; setMvpdCountry behaves the same way.
         */
        fun setMvpd(value: MvpdProvider?) {
            putString(MVPD_KEY, Gson().toJson(value))
        }

        fun setMvpdCountry(value: MvpdCountry?) {
            putString(MVPD_COUNTRY_KEY, Gson().toJson(value))
        }
    }

    class AppVersionPrefs(ctx: Context) :
        AppPrefs(ctx, "app_version_info_prefs") {
        companion object {
            const val PREVIOUS_VERSION_CODE_KEY = "app_previous_version_code"
        }

        /**
         * Reads 0 until a version code has been saved.
         */
        fun getPreviousVersionCode() = getLong(PREVIOUS_VERSION_CODE_KEY, 0)

        fun setPreviousVersionCode(value: Long) {
            putLong(PREVIOUS_VERSION_CODE_KEY, value)
        }
    }

    /**
     * Declares no keys of its own, so callers read and write through the inherited generic
     * accessors using their own keys.
     */
    class SeriesLastEpisodePrefs(ctx: Context) :
        AppPrefs(ctx, "series_last_episode_prefs")

    class LocalConfigPrefs(ctx: Context) :
        AppPrefs(ctx, "app_local_config_prefs") {
        companion object {
            const val IAP_REMINDERS_COUNTER_KEY = "local_config_iap_reminders_counter"
            const val LAST_UPDATE_REMINDER_KEY = "local_config_last_update_reminder"
            const val LAST_EMAIL_SUPPORT_SENT_KEY = "local_config_last_email_support_sent"
        }

        /**
         * This counter and the two timestamps below read 0 until first written.
         */
        fun getIapRemindersCounter() = getInt(IAP_REMINDERS_COUNTER_KEY, 0)

        fun setIapRemindersCounter(value: Int) {
            putInt(IAP_REMINDERS_COUNTER_KEY, value)
        }

        fun getLastUpdateReminder() = getLong(LAST_UPDATE_REMINDER_KEY, 0)

        fun setLastUpdateReminder(value: Long) {
            putLong(LAST_UPDATE_REMINDER_KEY, value)
        }

        fun getLastEmailSupportSent() = getLong(LAST_EMAIL_SUPPORT_SENT_KEY, 0)

        fun setLastEmailSupportSent(value: Long) {
            putLong(LAST_EMAIL_SUPPORT_SENT_KEY, value)
        }
    }

    class LastStatusPrefs(ctx: Context) :
        AppPrefs(ctx, "app_last_status_prefs") {
        companion object {
            const val APP_PROCESS_ID_KEY = "last_status_app_process_id"
            const val CREATED_AT_KEY = "last_status_created_at"
            const val CURRENT_SCREEN_KEY = "last_status_current_screen"
            const val PARAMETERS_KEY = "last_status_parameters"
            const val CALLER_KEY = "last_status_caller"
        }

        fun getAppProcessId() = getInt(APP_PROCESS_ID_KEY, 0)

        fun getCreatedAt() = getLong(CREATED_AT_KEY, 0)

        fun getCurrentScreen() = getString(CURRENT_SCREEN_KEY, "")!!

        /**
         * Returns the raw JSON string written by setParameters, typed Any? and not parsed back
         * into an object.
         */
        fun getParameters(): Any? = getString(PARAMETERS_KEY, null)

        fun getCaller() = getString(CALLER_KEY, "")!!

        fun setAppProcessId(value: Int) {
            putInt(APP_PROCESS_ID_KEY, value)
        }

        fun setCreatedAt(value: Long) {
            putLong(CREATED_AT_KEY, value)
        }

        /**
         * Also stamps CREATED_AT_KEY with the current epoch milliseconds, so each screen change
         * refreshes the creation time.
         */
        fun setCurrentScreen(value: String) {
            putString(CURRENT_SCREEN_KEY, value)
            setCreatedAt(Date().time)
        }

        fun setParameters(parameters: Any?) {
            // A null argument leaves any earlier stored parameters in place.
            if (parameters != null) {
                // If Gson throws, the error is logged and swallowed, and the previously stored
                // parameters remain.
                try {
                    putString(PARAMETERS_KEY, Gson().toJson(parameters))
                } catch (e: Exception) {
                    logPrint(e, "Error while serializing to Json")
                }
            }
        }

        fun setCaller(value: String) {
            putString(CALLER_KEY, value)
        }

        /**
         * Removes the four status fields but keeps APP_PROCESS_ID_KEY, so the process id outlives
         * a clear; each remove is a separate apply.
         */
        fun clearStatus() {
            remove(CREATED_AT_KEY)
            remove(CURRENT_SCREEN_KEY)
            remove(PARAMETERS_KEY)
            remove(CALLER_KEY)
        }
    }

    class CaptionsPrefs(context: Context?) : DefaultPrefs(context) {
        companion object {
            const val CAPTIONS_KEY = "captions_key"
        }

        fun setCaptionsEnabled(value: Boolean) {
            putBoolean(CAPTIONS_KEY, value)
        }

        /**
         * Captions read as off until first enabled.
         */
        fun getCaptionsEnabled() = getBoolean(CAPTIONS_KEY, false)
    }

    class InstallIdPrefs(ctx: Context) : DefaultPrefs(ctx) {
        companion object {
            const val INSTALL_ID_KEY = "install_id"
        }

        /**
         * Returns "" until an id has been stored.
         */
        fun getInstallId(): String {
            return getString(INSTALL_ID_KEY, "")!!
        }

        fun setInstallId(value: String) {
            putString(INSTALL_ID_KEY, value)
        }
    }

    /**
     * Like SeriesLastEpisodePrefs, it only offers the inherited generic accessors on its own file.
     */
    class ResumePositionPrefs(ctx: Context) :
        AppPrefs(ctx, "resume_position_prefs")
}
