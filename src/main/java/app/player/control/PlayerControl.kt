/*
 * Declares the playback-control operations a player exposes. Two delegate setters attach
 * PlayerDelegate listeners, and position and closedCaptionsEnabled can be both read and written.
 */
package app.player.control

import app.video.model.ContentItem2

interface PlayerControl {
    fun resume()
    fun setEventListener(delegate: PlayerDelegate?)
    fun stop()
    fun seekTo(seconds: Long)
    fun setAdDelegate(delegate: PlayerDelegate?)
    fun play()
    fun setUpdateInterval(intervalMs: Long)
    fun mute(mute: Boolean = true)
    /**
     * By default, playback starts at zero milliseconds and begins playing immediately.
     */
    fun initializePlayerForContent(content: ContentItem2, startPositionMs: Long = 0, autoPlay: Boolean = true)
    val updateInterval: Long
    val playbackDelegate: PlayerDelegate?
    var closedCaptionsEnabled: Boolean
    val delegate: PlayerDelegate?
    var position: Long
    fun pause()

}
