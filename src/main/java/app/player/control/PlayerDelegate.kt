package app.player.control

import app.video.model.ContentItem2

/**
 * Every callback has an empty default, so implementers override only the events they need.
 */
interface PlayerDelegate {
    fun onStart() {}
    fun onBuffering(position: Long) {}
    fun onComplete() {}
    fun onStop() {}
    fun onProgress(value: Long) {}
    fun onSeek(position: Long) {}
    fun onDuration(position: Long) {}
    fun onPosition(position: Long) {}
    fun onVolume(position: Long) {}
    fun onMessage(message: String) {}
    fun initializeContent(initialContent: ContentItem2, callback: (error: Throwable, content: ContentItem2) -> Unit) {}
}
