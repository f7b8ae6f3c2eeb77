/*
 * Exposes file-private logging settings as read-only properties; each starts null, and LogSettings
 * only reads them.
 */
package app.logging

import okhttp3.logging.HttpLoggingInterceptor

private var _level: HttpLoggingInterceptor.Level? = null

private var _limit: Int? = null

private var _debug: LogcatDebug? = null

internal object LogSettings {
    val level: HttpLoggingInterceptor.Level?
        get() = _level

    val limit: Int?
        get() = _limit

    val debug: LogcatDebug?
        get() = _debug
}
