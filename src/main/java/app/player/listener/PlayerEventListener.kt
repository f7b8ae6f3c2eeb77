/*
 * Callbacks for caption toggles and retry after a network error.
 */
package app.player.listener

interface PlayerEventListener {
    fun updateCaptionsState(enabled: Boolean)
    fun onNetworkErrorRetry()
}
