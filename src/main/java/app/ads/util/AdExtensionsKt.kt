/*
 * Extensions on Ad read values from its inLine or wrapper data: a duration in whole seconds, a
 * stream path, a title and a set of tracking events. The duration and inline tracking both use the
 * first creative whose linear has a media file list. The stream path instead reads the first
 * creative, and it also assigns streamFormat as a side effect.
 */
package app.ads.util

import app.common.MediaType
import app.video.model.TrackingEvents2 as AdTrackingEvents
import java.util.concurrent.TimeUnit
import tv.floatleft.flicore.data.domain.Ad

/**
 * Expects exactly three colon-separated parts and drops any fraction, so "01:02:03.500" gives 3600
 * + 120 + 3 = 3723. Null or other part counts give 0, and a non-numeric part makes toLong throw.
 */
fun parseDurationSeconds(className: String?): Long =
    className?.split(":")?.takeIf { it.size == 3 }?.let {
        TimeUnit.HOURS.toSeconds(it[0].toLong()) +
        TimeUnit.MINUTES.toSeconds(it[1].toLong()) +
        it[2].split(".")[0].toLong()
    } ?: 0


val Ad.duration: Long
    get() = inLine?.creatives?.creative?.firstOrNull {
        it.linear?.mediaFiles?.mediaFile != null
    }?.linear?.duration.run(::parseDurationSeconds)

fun Ad.getStreamPath(): String =
    inLine?.creatives?.creative?.firstOrNull()?.linear?.mediaFiles?.mediaFile.run {
        // Picks the video file with the highest bitrate, counting a missing bitrate as 0. Only
        // when no video file exists does it fall back to the first file's path, and that fallback
        // path is left without space encoding.
        this?.asSequence()?.filter { MediaType.fromMimeType(it.type).isVideo() }
            ?.maxByOrNull { it.bitrate ?: 0 }?.let {
                streamFormat = MediaType.fromMimeType(it.type)
                it.path?.urlEncodeSpaces().orEmpty()
            } ?: this?.firstOrNull()?.path.orEmpty()
    }

val Ad.title: String
    get() = inLine?.adTitle.orEmpty()

// Wrapper ads take the tracking of the first creative that has any; inline ads that of the first creative with media files
val Ad.trackingEvents: AdTrackingEvents
    get() = (if (wrapper != null) {
        wrapper?.run {
            creatives?.creative?.firstOrNull {
                it.linear?.trackingEvents?.tracking?.isNotEmpty() ?: false
            }?.linear?.trackingEvents?.tracking
        }
    } else {
        inLine?.creatives?.creative?.firstOrNull {
            it.linear?.mediaFiles?.mediaFile != null
        }?.linear?.trackingEvents?.tracking
    }).run(::AdTrackingEvents).apply {
        wrapper?.error?.forEach { error -> error.path?.let { it.urlEncode().toString() }?.apply(clickTracking::add) }
        inLine?.error?.forEach { error -> error.path?.let { it.urlEncode().toString() }?.apply(clickTracking::add) }
        wrapper?.impression?.forEach { impression -> impression.path?.urlEncode().orEmpty().apply(impressions::add) }
        inLine?.impression?.forEach { impression -> impression?.path?.urlEncode().orEmpty().apply(impressions::add) }
    }
