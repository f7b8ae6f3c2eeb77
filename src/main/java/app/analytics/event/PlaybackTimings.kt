package app.analytics.event

import app.ads.util.toSec

/**
 * Implementers supply only the millisecond values; the seconds values are always derived from them
 * through toSeconds and then narrowed to Int.
 */
interface PlaybackTimings {
    /**
     * The total amount of time that the video has been played for, in milliseconds.
     */
    val totalTimePlayedMs: Long

    /**
     * The current playback position of the player, in milliseconds.
     */
    val videoPositionMs: Long

    /**
     * The total amount of time that the video has been played for, in seconds.
     */
    val totalTimePlayedSeconds: Int
        get() = totalTimePlayedMs.toSec().toInt()

    /**
     * The current playback position of the player, in seconds.
     */
    val videoPositionSeconds: Int
        get() = videoPositionMs.toSec().toInt()
}
