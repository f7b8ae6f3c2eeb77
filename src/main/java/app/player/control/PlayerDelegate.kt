/*
 * Declares playback callbacks, each with an empty default body. An implementer overrides only the
 * events it cares about and ignores the rest.
 */
package app.player.control

import app.video.model.ContentItem2

interface PlayerDelegate {
    fun onVideoComplete() {}
    fun onPositionChanged(position: Long) {}
    fun onResumed() {}
    fun onBuffering() {}
    fun onSeekProcessed(value: Long) {}
    fun onPlaybackStarted(position: Long) {}
    fun onSeek(position: Long) {}
    fun onPaused(position: Long) {}
    fun onStopped(position: Long) {}
    fun onError(message: String) {}
    fun initializeContent(initialContent: ContentItem2, callback: (error: Throwable, content: ContentItem2) -> Unit) {}
}
