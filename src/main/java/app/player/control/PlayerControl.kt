package app.player.control

import app.video.model.ContentItem2

interface PlayerControl {
    fun prepare()
    fun setDelegate(delegate: PlayerDelegate?)
    fun release()
    fun setPlaybackSpeed(rate: Long)
    fun removeDelegate(delegate: PlayerDelegate?)
    fun play()
    fun seekTo(position: Long)
    /**
     * Calling mute() with no argument mutes; pass false to unmute.
     */
    fun mute(mute: Boolean = true)
    /**
     * Leaving out the defaults starts at 0 ms and begins playback right away.
     */
    fun initializePlayerForContent(content: ContentItem2, startPositionMs: Long = 0, autoPlay: Boolean = true)
    val duration: Long
    val playbackDelegate: PlayerDelegate?
    var closedCaptionsEnabled: Boolean
    val delegate: PlayerDelegate?
    var position: Long
    fun pause()

}
