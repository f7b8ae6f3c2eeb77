/*
 * Sends an app event at startup when the stored version code is older than the current one. It
 * then stores the current code, so the event fires once per version.
 */
package app.analytics.tracker

import android.content.Context
import app.analytics.event.AppEvent
import app.analytics.event.EventListener2
import app.config.getAuthConfig
import app.prefs.AppPrefs

class AppTracker(private val tracker: EventListener2) {

    private fun createEvent(type: AppEvent.Kind): AppEvent {
        return AppEvent(
            type = type,
            codeInstall = getAuthConfig().versionCode
        )
    }

    private fun track(type: AppEvent.Kind): AppTracker {
        tracker.track(createEvent(type))
        return this
    }

    private fun checkVersionUpgrade(context: Context) {
        val prefs = AppPrefs.AppVersionPrefs(context)
        val lastVersion: Long = prefs.getPreviousVersionCode()

        val currentVersion: Long = getAuthConfig().versionCode

        // A stored 0 sends Launch. For example, stored 41 and current 42 sends Exit and saves 42,
        // so the next start sends nothing. Equal or older versions leave the stored value
        // unchanged.
        if (currentVersion > lastVersion) {
            if (lastVersion == 0L) {
                track(AppEvent.Kind.Launch)
            } else {
                track(AppEvent.Kind.Exit)
            }
            prefs.setPreviousVersionCode(currentVersion)
        }
    }

    fun trackAppStart(context: Context) {
        checkVersionUpgrade(context)
    }

    companion object {
        const val TAG = "AppTracker"
    }
}
