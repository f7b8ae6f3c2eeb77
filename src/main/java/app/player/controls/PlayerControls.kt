package app.player.controls

import app.video.model.ContentItem2
import app.video.model.CuePoint2
import f.f.a.b.f1

/**
 * Drives the player UI and playback; setMediaSource and setPlaybackInfo both accept a null first
 * argument.
 */
interface PlayerControls {
    var closedCaptionsEnabled: Boolean
    fun showPlayerControls(show: Boolean = false)
    fun hidePlayerControls(show: Boolean = true)
    fun showSpinner()
    fun hideSpinner()
    fun resetPlayer()
    fun pausePlayback()
    fun setMediaSource(mediaSource: f1?, item: ContentItem2)
    fun setAdMarkers(adMarkerItem: ContentItem2)
    fun setPlaybackInfo(playbackInfo: CuePoint2?)
    fun releasePlayer()
    fun showError()
}
