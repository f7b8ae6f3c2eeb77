/*
 * Models an ad cue point: a span of the content timeline plus a VAST response whose ads are served
 * one at a time. applyVast picks the current ad, from a newly fetched response or else from the
 * leftover ads kept in vast, and folds each ad's tracking events into adTracker. toPlaybackDetails
 * then turns that current ad into a ContentItem2 for the player.
 */
package app.video.model

import app.ads.util.duration
import app.ads.util.getStreamPath
import app.ads.util.title
import app.ads.util.trackingEvents
import app.ads.util.urlEncode
import app.net.AppBase
import tv.floatleft.flicore.data.domain.Ad
import tv.floatleft.flicore.data.domain.Vast

data class CuePoint2 (
    val type: CueType = CueType.AD,
    val id: String = "",
    var podIds: MutableList<String> = mutableListOf(),
    val title: String = "",
    var vastUrl: String = "",
    var ad: Ad? = null,
    var vast: Vast? = null,
    var startPosition: Long = 0L,
    var endPosition: Long = 0L,
    val adCount: Long = 1,
    var adsPlayed: Long = 0,
    var reached: Boolean = false,
    var format: String = "",
    var thirdParty: AppBase = AppBase(),
    var cuePointMetadata: CuePointMetadata = CuePointMetadata()
) {
    enum class CueType {
        AD
    }
    val duration: Long
        get() {
            // The span is clamped, so an end before the start reads as zero: start 8000 and end
            // 5000 give 0, not -3000.
            val duration = endPosition - startPosition
            return if (duration < 0) 0L else duration
        }

    /**
     * Declared in the body, so neither this nor resumeOffset takes part in the generated equals,
     * hashCode or copy.
     */
    var adTracker: TrackingEvents2? = null

    var resumeOffset: Long = 0L

    /**
     * True if the current ad is a VAST wrapper
     */
    fun hasWrapper(): Boolean {
        return ad?.wrapper != null
    }

    /**
     * URL encoded path of the current ad's wrapper tag URI, or an empty string
     */
    fun getAdTagName(): String {
        // A null at any step, from ad down to path, falls through to the empty string.
        ad?.wrapper?.vastAdTagUri?.path?.urlEncode()?.let {
            return it
        }
        return ""
    }

    fun applyVast(v: Vast): CuePoint2 {
        // The first ad of v becomes current even when a vast is already stored; v's other ads are
        // then not kept.
        ad = v.ads?.firstOrNull()

        // Without a stored vast, keep v with its first ad taken off
        if (vast == null) {
            // A response with no ads is not stored; one with ads is kept minus its first ad, which
            // is already current, so vast holds only ads still to play.
            val vastWithAds = if (v.ads.isNullOrEmpty()) null else v
            vast = vastWithAds?.also {
                it.ads?.removeAt(0)
            }
        }
        // If v gave no ad then take the next one from the stored vast
        if (ad == null && vast != null) {
            vast?.ads?.let { ads ->
                adTracker = null
                ad = ads.firstOrNull()
                if (ads.size > 0) {
                    ads.removeAt(0)
                } else {
                    vast = null
                }
            }
        }

        // An ad popped from the stored vast starts a fresh tracker, while an ad from v is merged
        // into any tracker already present.
        ad?.also {
            adTracker?.also { tracker ->
                tracker.merge(it.trackingEvents)
            } ?: run {
                adTracker = it.trackingEvents
            }
        }

        return this
    }

    fun toPlaybackDetails(): ContentItem2 {
        val url = (ad?.getStreamPath() ?: "")
        // The extension stays empty when there is no stream URL.
        val ext = if (url.isBlank()) "" else (ad?.streamFormat?.getExtension() ?: "")
        val cueId2 = id
        val title = ad?.title ?: ""
        val duration = ad?.duration ?: 0
        val videoInfo = VideoInfo(url = url, format = ext, duration = duration)
        return ContentItem2(0, cueId = cueId2, title = title, videoInfo = videoInfo)
    }

    override fun toString(): String {
        return "CuePoint(type=$type, id=$id, podIds=$podIds, title=$title, vastUrl=$vastUrl, ad=$ad, vast=$vast, startPosition=$startPosition, endPosition=$endPosition, adCount=$adCount, adsPlayed=$adsPlayed, reached=$reached, format=$format, thirdParty=$thirdParty, cuePointMetadata=$cuePointMetadata)"
    }
}
