/*
 * Builds and sends ad analytics events from state the caller sets first: mediaItem, timestamp and
 * session directly, and the current ad through setAd. send turns that state into an AdEvent via
 * createAd and passes it to the EventListener2. Each setter returns the tracker so calls can be
 * chained.
 */
package app.analytics.tracker

import ads.AdManager
import app.analytics.FliAnalytics
import app.analytics.event.AdEvent
import app.analytics.event.EventListener2
import app.video.model.Card

class AdTracker(private val tracker: EventListener2) {

    var mediaItem: Card? = null
    var adId: String? = null
    var count: Int? = null
    var timestamp: Long = 0
    var session: SessionId? = null

    fun createAd(adType: AdManager.AdType, type: AdEvent.Type): AdEvent {

        // Unset fields fall back to an empty string and adNumber falls back to 1.
        // totalTimePlayedMs is always 0.
        return AdEvent(
            adType = adType,
            type = type,
            adId = adId ?: "",
            adNumber = count ?: 1,
            authState = FliAnalytics.trackingAdapter.state,
            videoTitle = FliAnalytics.configAdapter.videoTitle ?: "",
            videoPositionMs = timestamp,
            totalTimePlayedMs = 0L,
            embedID = session?.sessionId ?: ""
        ).apply {
            session = mediaItem
        }
    }

    /**
     * Leaves mediaItem, timestamp and session in place.
     */
    fun reset(): AdTracker {
        adId = null
        count = null
        return this
    }

    fun setAd(adId: String, index: Int): AdTracker {
        this.adId = adId
        count = index
        return this
    }

    fun send(adType: AdManager.AdType, type: AdEvent.Type): AdTracker {
        val ad = createAd(adType, type)
        ad.name
        tracker.track(ad)
        return this
    }

    companion object {
        const val TAG = "AdTracker"
    }
}
