/*
 * Describes one ad playback event, including where it happened in the video and how long playback
 * has run. buildParams combines identifiers read from the reporter and the global ad config with a
 * shortened embed id. The readable event name comes from the Type value.
 */
package app.analytics.event

import ads.AdManager
import analytics.reporter.JwAnalyticsReporter
import ads.tracking.AccessLevel
import ads.tracking.AdParams
import app.config.FLIConfig
import app.ads.util.sha1

/**
 * Ad event for tracking ad events
 */
data class AdEvent(
    val adType: AdManager.AdType,
    val type: Type,
    val adId: String,
    val adNumber: Int,
    val authState: AccessLevel,
    val videoTitle: String,
    override val videoPositionMs: Long,
    override val totalTimePlayedMs: Long,
    private val embedID: String,
) : BaseEvent(), PlaybackTimings {
    /**
     * This is recomputed on each access: the SHA-1 of embedID, cut to its first 12 characters.
     */
    private val shortEmbedId: String get() = embedID.sha1().take(12)

    /**
     * Each call builds a new map. Apart from the embed id, every value is read from the reporter
     * or the config at call time, not from the event's fields.
     */
    fun buildParams(reporter: JwAnalyticsReporter) = hashMapOf<String, String>().apply {
        this[AdParams.Keys.appName] = reporter.getAppName()
        this[AdParams.Keys.appKey] = reporter.getAppKey()
        this[AdParams.Keys.embedId] = shortEmbedId
        this[AdParams.Keys.deviceIdHash] = reporter.getDeviceIdHash()
        this[AdParams.Keys.configValue] = FLIConfig.getConfig().ads.configValue()
    }

    enum class Type {
        Load,
        Present,
        Start,
        Complete,
        Request,
        PodStart,
        PodComplete,
        ViewableImpression,
        Skip,
        Tap,
        Error
    }

    // Splits the camel-case type name into words, e.g. "PodStart" -> "Pod Start"
    override val name: String get() = type.name
        .fold("") { a, c -> a + (if (c.isUpperCase()) " " else "") + c }
        .trim()
}
