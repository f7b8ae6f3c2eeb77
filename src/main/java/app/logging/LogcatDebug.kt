/*
 * Logcat options, defaulting to Log.INFO priority with link disabled.
 */
package app.logging

import android.util.Log

public data class LogcatDebug(val level: Int = Log.INFO, val link: Boolean = false)
