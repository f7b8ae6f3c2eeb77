package app.analytics

import android.content.Context
import app.data.domain.MediaItem
import f.f.a.b.a2.h_2
import f.f.a.b.f1

/**
 * Only attach, sessionId and setContentId must be implemented; every other hook defaults to doing
 * nothing.
 */
interface PlayerTracker {
    fun initialize(context: Context) {}

    fun attach(context: Context, contentItem: MediaItem, player: f1, listener: h_2)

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
}
