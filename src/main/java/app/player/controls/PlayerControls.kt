package app.player.controls

import app.video.model.ContentItem2
import app.video.model.CuePoint2
import com.google.android.exoplayer2.SimpleExoPlayer

/**
 * Drives the player UI and playback; updateForContext and setPlaybackInfo both accept a null first
 * argument.
 */
interface PlayerControls {
    var closedCaptionsEnabled: Boolean
    fun showPlayerControls(show: Boolean = false)
    fun hidePlayerControls(show: Boolean = true)
    fun showSpinner()
    fun showRetryableNetworkError()
    fun releaseResources()
    fun showError()
    fun updateForContext(mediaSource: SimpleExoPlayer?, item: ContentItem2)
    fun setAdMarkers(adMarkerItem: ContentItem2)
    fun setPlaybackInfo(playbackInfo: CuePoint2?)
    fun hideSpinner()
    fun showEndOfContent()
}
