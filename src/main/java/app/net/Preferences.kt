/*
 * Exposes two values from AppPrefs.LocalConfigPrefs as properties; incrementStoredInt reads the
 * current counter and writes it back plus one.
 */
package app.net

import android.content.Context
import app.prefs.AppPrefs

class Preferences(context: Context) {

    val prefs = AppPrefs.LocalConfigPrefs(context)

    public var storedLong: Long
        get() = prefs.getLastUpdateReminder()
        set(value) {
            prefs.setLastUpdateReminder(value)
        }

    public val storedInt: Int
        get() = prefs.getIapRemindersCounter()

    public fun incrementStoredInt() {
        prefs.setIapRemindersCounter(prefs.getIapRemindersCounter() + 1)
    }
}
