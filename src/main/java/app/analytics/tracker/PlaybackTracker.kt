/*
 * Turns player position updates into playback analytics events. start resets the counters for a
 * new video. Each updatePosition then refreshes the time played in the current segment and may
 * send a heartbeat, a percentile event and a quantile event before a Position event. trackEvent
 * sends lifecycle events and handles seeks. Total time played is the sum of segment durations, and
 * a seek opens a new segment so skipped content is not counted.
 */
package app.analytics.tracker

import ads.tracking.ProgressPoint
import app.ads.util.toMs
import app.ads.util.toSec
import app.analytics.FliAnalytics
import app.analytics.event.EventListener2
import app.analytics.event.PlaybackEvent
import app.config.getConfig
import app.config.getAnalyticsConfig
import app.video.model.Card
import app.video.model.ContentItem2
import tv.floatleft.flicore.config.FLIConfigModel
import kotlin.math.abs

class PlaybackTracker(
    private val tracker: EventListener2,
    playbackAnalyticsConfig: FLIConfigModel.Analytics.Playback = getAnalyticsConfig().playback
) {
    /**
     * Progress milestones as fractions of duration, compared against maxPercentile and sent in
     * order, at most one per update.
     */
    private val percentiles = playbackAnalyticsConfig.progressPercentiles
    private val quantiles = playbackAnalyticsConfig.progressQuantiles

    private val trackingInterval = playbackAnalyticsConfig.heartbeatInterval.toMs()
    /**
     * Threshold of total time played for the next heartbeat. It moves up by one interval per
     * heartbeat.
     */
    private var nextTrackingTime: Long = trackingInterval

    private var percentileIndex = 0
    private var quantileIndex = 0
    private var lastQuantileTime: Long = 0

    var mediaItem: Card? = null

    var videoTitle: String? = null
    var category: String? = null

    private var segmentStart: Long = 0
    private var position: Long = 0

    private var maxPercentile: Double = 0.0
    private var duration: Long = 0
    var session: SessionId? = null

    /**
     * One entry per played segment. Only the last entry is rewritten as playback advances.
     */
    private var segmentDurations: ArrayList<Long> = arrayListOf(0L)

    var isLive: Boolean = false

    fun setCaptionsEnabled(enabled: Boolean) {
        isLive = enabled
    }

    companion object {
        private const val EPSILON = 0.01
        private const val TAG = "PlaybackTracker"
    }

    /**
     * Setting this moves the milestone indices past every value below the new progress. For
     * example, percentiles 0.25, 0.5 and 0.75 with duration 100000 and value 60000 give progress
     * 0.6 and index 2, so only 0.75 can still fire.
     */
    var startPosition: Long = 0
        set(value) {
            field = value
            segmentStart = value
            val progress = value.toDouble() / duration
            percentileIndex = percentiles.indexOfLast { it < progress } + 1
            quantileIndex = quantiles.indexOfLast { it < progress } + 1
        }

    private fun updateSegmentDuration() {
        segmentDurations[segmentDurations.lastIndex] = abs(position - segmentStart)
    }

    private fun getProgress(): Double = position.toDouble() / duration

    private fun getTotalTimePlayed(): Long = segmentDurations.sum()

    private fun buildEvent(type: PlaybackEvent.PlaybackType): PlaybackEvent = buildEventAt(type, position)

    private fun buildPercentileEvent(percentile: Double): PlaybackEvent = buildEvent(
        PlaybackEvent.PlaybackType.Progress(percentile)
    )

    private fun buildQuantileEvent(totalQuantiles: Int, quantileIndex: Int, timeSinceLastQuantile: Long): PlaybackEvent = buildEvent(
        PlaybackEvent.PlaybackType.Quantile(totalQuantiles, quantileIndex, timeSinceLastQuantile)
    )

    private fun buildErrorEvent(errorString: String): PlaybackEvent = buildEvent(
        PlaybackEvent.PlaybackType.Error(errorString)
    )

    /**
     * The position is passed in rather than read, so trackEvent can report a position the caller
     * supplies.
     */
    private fun buildEventAt(type: PlaybackEvent.PlaybackType, position: Long): PlaybackEvent {
        return PlaybackEvent(
            type = type,
            category = category ?: "",
            videoTitle = videoTitle ?: "",
            authState = FliAnalytics.trackingAdapter.state,
            captions = isLive,
            videoPositionMs = position,
            totalTimePlayedMs = getTotalTimePlayed(),
            embedID = session?.sessionId ?: ""
        ).also {
            it.session = mediaItem
            // Sets the event's media item durationMs to the time played so far, in ms.
            it.session?.durationMs = getTotalTimePlayed()
        }
    }

    private fun sendPercentileEvent(percentile: Double) {
        tracker.track(buildPercentileEvent(percentile))
    }

    private fun sendQuantileEvent(totalQuantiles: Int, quantileIndex: Int, timeSinceLastQuantile: Long) {
        tracker.track(buildQuantileEvent(totalQuantiles, quantileIndex, timeSinceLastQuantile))
    }

    @JvmOverloads
    fun trackEvent(
        type: PlaybackEvent.PlaybackType,
        position: Long? = null
    ) {
        val pos: Long = position ?: this.position

        when {
            type == PlaybackEvent.PlaybackType.Seek -> {
                // A seek closes the current segment by opening a new zero entry, unless the
                // current entry is still empty. For example, after playing 0 to 30000 and seeking
                // to 90000, an update at 100000 gives segments 30000 and 10000, for a total of
                // 40000.
                if (segmentDurations.last().toDouble() > 0.0) segmentDurations.add(0L)
                if (position == null) throw Error("Seek position required.")
                this.segmentStart = position
                this.position = position
            }
            type == PlaybackEvent.PlaybackType.Finish -> {
                // Track any remaining percentiles that haven't been tracked yet
                if (percentileIndex < percentiles.size) {
                    // Sends every milestone from percentileIndex on before the Finish event. For
                    // example, index 2 of four milestones sends the third and fourth.
                    val remainingPercentiles = percentiles.takeLast(percentiles.size - percentileIndex)

                    remainingPercentiles.forEach { percentile ->
                        sendPercentileEvent(percentile)
                    }
                }
            }
        }

        val event = buildEventAt(type, pos)

        event.name
        tracker.track(event)
    }

    fun trackError(err: String) {
        tracker.track(buildErrorEvent(err))
    }

    fun updatePosition(position: Long) {
        this.position = position
        trackProgress()
    }

    private fun checkTrackingInterval() {
        // At most one heartbeat is sent per update. With a 60000 interval, jumping from 59000 to
        // 125000 sends one and moves the threshold to 120000, so the next update sends another.
        if (getTotalTimePlayed() >= nextTrackingTime) {
            tracker.track(buildEvent(PlaybackEvent.PlaybackType.OneMinuteHeartbeat))
            nextTrackingTime += trackingInterval
        }
    }

    private fun checkPercentiles() {
        percentiles.getOrNull(percentileIndex)?.let {
            // The EPSILON tolerance lets a max progress of 0.495 trigger the 0.5 milestone.
            if (maxPercentile >= it || abs(maxPercentile - it) <= EPSILON) {
                sendPercentileEvent(it)
                percentileIndex++
            }
        }
    }

    private fun checkQuantiles() {
        // Only track quantiles if JW Reseller API is enabled
        if (getConfig().analytics.providers.jwReseller?.baseURL == null) return

        // Reaching this point requires mediaItem to be a ContentItem2, otherwise the cast throws.
        val contentItem = mediaItem as ContentItem2
        val durationMs = contentItem.videoInfo.duration

        val quantiles = ProgressPoint.Point01.fractionsFor(durationMs.toDouble())
        quantiles.getOrNull(quantileIndex)?.let { quantileValue ->
            if (maxPercentile >= quantileValue) {
                // The elapsed value is total time played, converted with toSec, minus the value
                // stored at the previous quantile.
                sendQuantileEvent(quantiles.size, ProgressPoint.Point01.toPixelOffset(quantileValue), getTotalTimePlayed().toSec()- lastQuantileTime)
                quantileIndex++
                lastQuantileTime = getTotalTimePlayed().toSec()
            }
        }
    }

    private fun trackProgress() {
        // The segment duration is updated first so the heartbeat and events see the current total.
        // maxPercentile is updated before the milestone checks that compare against it.
        updateSegmentDuration()

        val percent = getProgress()

        updateMaxPercentile(percent)
        checkTrackingInterval()
        checkPercentiles()
        checkQuantiles()

        tracker.trackTimed(position, buildEvent(PlaybackEvent.PlaybackType.Position))
    }

    private fun updateMaxPercentile(percent: Double) {
        if (percent > maxPercentile) maxPercentile = percent
    }

    fun start(
        videoTitle: String,
        category: String,
        duration: Long
    ) {
        this.videoTitle = videoTitle
        this.category = category
        // duration must be set before startPosition, because the startPosition setter divides by
        // it.
        this.duration = duration

        percentileIndex = 0
        quantileIndex = 0
        lastQuantileTime = 0
        nextTrackingTime = trackingInterval

        segmentStart = 0
        position = 0
        startPosition = 0

        maxPercentile = 0.0

        // mediaItem, session and isLive are kept across videos.
        segmentDurations = arrayListOf(0L)
    }
}
