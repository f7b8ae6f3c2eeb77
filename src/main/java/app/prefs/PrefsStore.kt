/*
 * Gives subclasses typed reads and writes over whichever SharedPreferences they supply. Reads pass
 * straight to preferences and return the given default for missing keys. Every write, remove or
 * clear goes through edit, which opens a fresh editor, applies one change and commits it. Changing
 * several keys therefore takes several separate applies.
 */
package app.prefs

import android.content.SharedPreferences

abstract class PrefsStore {
    abstract val preferences: SharedPreferences

    /**
     * Returns every stored key with its value for this store's file.
     */
    fun getAll(): Map<String, *> {
        return preferences.all
    }

    fun clear() {
        // Inside the editor lambda this resolves to Editor.clear(), wiping every key in the file,
        // rather than calling this method again.
        edit { clear() }
    }

    fun getBoolean(key: String, default: Boolean = false): Boolean {
        return preferences.getBoolean(key, default)
    }

    fun getFloat(key: String, default: Float = 0f): Float {
        return preferences.getFloat(key, default)
    }

    fun getInt(key: String, default: Int = 0): Int {
        return preferences.getInt(key, default)
    }

    fun getLong(key: String, default: Long = 0L): Long {
        return preferences.getLong(key, default)
    }

    fun getString(key: String, default: String? = null): String? {
        return preferences.getString(key, default)
    }

    fun getStringSet(key: String, default: Set<String>? = null): Set<String>? {
        return preferences.getStringSet(key, default)
    }

    fun remove(key: String) {
        edit { remove(key) }
    }

    fun putBoolean(key: String, value: Boolean) {
        edit { putBoolean(key, value) }
    }

    fun putFloat(key: String, value: Float) {
        edit { putFloat(key, value) }
    }

    fun putInt(key: String, value: Int) {
        edit { putInt(key, value) }
    }

    fun putLong(key: String, value: Long) {
        edit { putLong(key, value) }
    }

    fun putString(key: String, value: String) {
        edit { putString(key, value) }
    }

    fun putStringSet(key: String, value: Set<String>) {
        edit { putStringSet(key, value) }
    }

    /**
     * apply() updates the in-memory values at once and writes to disk in the background without
     * reporting failure.
     */
    private fun edit(block: SharedPreferences.Editor.() -> Unit) {
        val editor = preferences.edit()
        editor.block()
        editor.apply()
    }
}
