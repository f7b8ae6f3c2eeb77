/*
 * Defines the calls a player-side tracker receives for playback: setup and attach, transport
 * controls, position, duration, volume and ad boundaries. Only attach, sessionId and setContentId
 * must be implemented; every other member defaults to doing nothing.
 */
package app.analytics

import android.content.Context
import app.video.model.ContentItem2 as MediaItem
import com.google.android.exoplayer2.upstream.BandwidthMeter
import com.google.android.exoplayer2.SimpleExoPlayer

interface PlayerTracker {
    fun initialize(context: Context) {}

    fun attach(context: Context, contentItem: MediaItem, player: SimpleExoPlayer, listener: BandwidthMeter)

    fun stop() {}

    fun release() {}

    val sessionId: String?

    fun prepare() {}

    fun start() {}

    fun pause() {}

    fun seekTo(position: Long) {}

    fun setPosition(position: Long) {}

    fun setDuration(duration: Long) {}

    fun setContentId(contentId: String?)

    fun setVolume(volume: Double) {}

    // The video screen reports where content stops for an ad and where it stops after it.
    fun onAdStarted(position: Long) {}

    fun onAdStopped(position: Long) {}
}
