/*
 * Callbacks the player controls use to report menu hiding, network retries and caption toggles.
 */
package app.player.controls2

interface PlayerControlsListener {
    fun forcedHideMenuNavigation()
    fun onNetworkErrorRetry()
    fun updateCaptionsState(isEnabled: Boolean)
}
