/*
 * Contract for the overlay drawn over video playback, covering loading and control visibility, the
 * guide overlay, player source binding and caption state. setControlsLocked and both live-prompt
 * methods default to doing nothing, so implementers can leave them out.
 */
package app.player.overlay

import app.video.model.Shelf
import com.google.android.exoplayer2.SimpleExoPlayer

interface PlayerOverlayView {
    fun setControlsLocked(locked: Boolean) = Unit
    fun showLoadingIndicator()
    fun setStartIndex(startIndex: Int)
    fun hidePlayerControls(immediate: Boolean = true)
    fun showPlayerControls()
    fun showGuideOverlay(shelf: Shelf)
    fun onVideoEnded()

    fun loadVideoSource(source: SimpleExoPlayer?, upstreamShelf: Shelf)
    fun onPlaybackStarted()
    var closedCaptionsEnabled: Boolean

    fun hideOverlays()

    fun showLiveCountdown(duration: Long, liveMessage: String, onFinishCountDownAction: () -> Unit) = Unit

    fun showLiveConfirmation(liveMessage: String, onConfirmPlayLiveAction: () -> Unit) = Unit
}
