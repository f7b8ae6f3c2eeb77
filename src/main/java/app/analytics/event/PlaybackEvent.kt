package app.analytics.event

import analytics.reporter.JwAnalyticsReporter
import ads.tracking.AccessLevel
import ads.tracking.AdParams
import app.ads.util.sha1

/**
 * For reporting playback events.
 * @property type Type of the playback event.
 * @property category Category of the video.
 * @property videoTitle Title of the video.
 * @property authState [Auth level][AccessLevel] of the user for
 *   this video while the playback event occurred.
 * @property captions Whether captions are on, at the time of playback event, or `null` if not
 *   applicable.
 * @property videoPositionMs Current position of the video, in milliseconds.
 * @property totalTimePlayedMs Total playback duration of the video, in milliseconds.
 * @property embedID Embed ID of the video.
 */
data class PlaybackEvent(
    val type: PlaybackType,
    val category: String,
    internal val videoTitle: String,
    val authState: AccessLevel,
    val captions: Boolean? = null,
    override val videoPositionMs: Long,
    override val totalTimePlayedMs: Long,
    private val embedID: String,
) : BaseEvent(), PlaybackTimings {
    /**
     * This class is sealed, so the `when` in name must list every subtype without an else branch;
     * a new type here will not compile until it gets a name.
     */
    sealed class PlaybackType {
        /**
         * A regular alive signal, sent every minute.
         */
        object OneMinuteHeartbeat : PlaybackType()

        /**
         * Reports the current playback position.
         */
        object Position : PlaybackType()

        /**
         * When the player is loaded.
         */
        object PlayerLoaded : PlaybackType()

        /**
         * When playback of the video starts.
         */
        object VideoStart : PlaybackType()

        /**
         * When the video is being replayed after is has been played to its end.
         */
        object Restart : PlaybackType()

        /**
         * When the video is being resumed, from a paused state.
         */
        object Resume : PlaybackType()

        /**
         * When the video fails to load in time while playing.
         */
        object Buffer : PlaybackType()

        /**
         * When the video is being played.
         */
        object Play : PlaybackType()

        /**
         * When playback of the video is being paused.
         */
        object Pause : PlaybackType()

        /**
         * When the playback position is changed while playing.
         */
        object Seek : PlaybackType()

        /**
         * When the video is exited without reaching [Finish].
         */
        object Exit : PlaybackType()

        /**
         * When the video has been played through completely i.e. reached the end.
         */
        object Finish : PlaybackType()

        /**
         * More playback position data.
         * @property percentile The completion threshold of the video playback.
         */
        data class Progress(val percentile: Double) : PlaybackType()

        /**
         * Shows video quantiles played.
         * @property totalQuantiles Number of total quantiles to evaluate.
         * @property quantileNumber Current quantile number (i.e. from 1 to [totalQuantiles]).
         * @property quantileInterval The timestamp of the quantile playback.
         */
        data class Quantile(
            val totalQuantiles: Int,
            val quantileNumber: Int,
            val quantileInterval: Long,
        ) : PlaybackType()

        /**
         * An error of some sort occurs while playback is on going.
         * @property errorMsg The error message being reported.
         */
        data class Error(
            val errorMsg: String,
        ) : PlaybackType()
    }

    /**
     * For preparing params for sending over to secondary analytics.
     * @param reporter Source of the app and device values.
     */
    internal fun toParams(reporter: JwAnalyticsReporter): HashMap<String, String> {
        // Values come straight from reporter and this event. The embed ID is sent only as the
        // first 12 characters of its sha1 result, never raw; take(12) returns the whole string if
        // it is shorter. A new map is built on each call.
        return hashMapOf(
            AdParams.Keys.appNameKey() to reporter.getAppName(),
            AdParams.Keys.appKeyKey() to reporter.getAppKey(),
            AdParams.Keys.embedIdKey() to shortEmbedId,
            AdParams.Keys.deviceIdHashKey() to reporter.getDeviceIdHash(),
        )
    }

    /**
     * Shortened hash of [embedID].
     */
    internal val shortEmbedId: String get() = embedID.sha1().take(12)

    /**
     * Objects are matched by equality, and the data classes by `is` because each instance carries
     * its own values. Every Progress, Quantile or Error maps to one fixed name whatever its
     * percentile, quantile or message.
     */
    override val name: String
        get() = when (type) {
            // These strings are the reported event names, spaces included; renaming one changes
            // how the event is reported.
            PlaybackType.OneMinuteHeartbeat -> "One Minute Heartbeat"
            PlaybackType.PlayerLoaded -> "Player Loaded"
            PlaybackType.VideoStart -> "Video Start"
            PlaybackType.Restart -> "Restart"
            PlaybackType.Resume -> "Resume"
            PlaybackType.Buffer -> "Buffer"
            PlaybackType.Play -> "Play"
            PlaybackType.Pause -> "Pause"
            PlaybackType.Seek -> "Seek"
            PlaybackType.Exit -> "Exit"
            PlaybackType.Finish -> "Finish"
            PlaybackType.Position -> "Position"
            is PlaybackType.Quantile -> "Quantile"
            is PlaybackType.Error -> "Error"
            is PlaybackType.Progress -> "Progress"
        }
}
