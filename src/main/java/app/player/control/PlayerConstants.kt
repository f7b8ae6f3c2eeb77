/*
 * Holds compile-time constants for logging, a polling interval and retries.
 */
package app.player.control

object PlayerConstants {

    const val ENABLE_LOGGING = false
    const val POLL_INTERVAL_MS = 1_000L
    const val MAX_RETRIES = 2
}
