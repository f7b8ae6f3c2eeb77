/*
 * Turns ad and playback analytics events into VAST tracking URLs and fires each one. trackEvent
 * picks a lookup by event class, the lookup selects a URL list from the TrackingEvents2 on the
 * session's media item, and sendTrackers passes each URL to a lazily created VastService. A null
 * lookup result ends handling with nothing fired.
 */
package ads.impl

import app.base.MainApplication
import analytics.bridge.AnalyticsBridge
import app.analytics.event.AdEvent
import app.analytics.event.BaseEvent
import app.analytics.event.PlaybackEvent
import app.video.model.ContentItem2 as MediaItem
import app.video.model.TrackingEvents2
import tv.floatleft.flicore.ads.vast.VastService

class VastTrackerBridge(application: MainApplication) :
    AnalyticsBridge<TrackerConfig>(emptyList(), "", ::TrackerConfig) {

    /**
     * Built on first use, so no VastService exists until a tracker is actually fired.
     */
    private val vastService: VastService by lazy { VastService(application) }

    private fun sendTrackers(trackerList: List<String>) {
        for (trackerUrl: String in trackerList) {
            // URLs are fired one by one in list order; an empty list fires nothing.
            vastService.fireTrackingEvent(
                trackerUrl
            )
        }
    }

    /**
     * Returns a list of trackers for a given AD playback event
     */
    private fun trackersForEvent(event: AdEvent): List<String>? {
        // This cast throws when session is not a MediaItem, unlike the safe cast in
        // trackersForProgress.
        val mediaItem = event.session as MediaItem
        val adEvents = mediaItem.thirdParty
        var trackers: List<String>? = null

        // Any other thirdParty value, including null, leaves trackers null so nothing is fired.
        if (adEvents is TrackingEvents2) {
            when (event.type) {
                AdEvent.Type.Start -> {
                    // List concatenation keeps order: start URLs first, then impressions, then
                    // creativeView.
                    trackers = adEvents.start + adEvents.impressions + adEvents.creativeView
                }
                AdEvent.Type.Complete -> {
                    trackers = adEvents.complete
                }
                AdEvent.Type.Tap -> {
                    trackers = adEvents.clickTracking
                }
                else -> return null
            }
        }

        return trackers
    }

    /**
     * Returns a list of trackers for a given AD playback event
     */
    private fun trackersForProgress(event: PlaybackEvent): List<String>? {
        // Safe cast: a session that is not a MediaItem gives null here and the method returns
        // null.
        val mediaItem = event.session as? MediaItem
        val adEvents = mediaItem?.thirdParty
        val progress = event.type
        var trackers: List<String>? = null

        if (adEvents is TrackingEvents2) {

            when (progress) {
                is PlaybackEvent.PlaybackType.Progress -> {
                    // Exact Double equality, so only 0.25, 0.5 and 0.75 match; a percentile of 0.3
                    // falls through and returns null.
                    when (progress.percentile) {
                        0.25 -> {
                            trackers = adEvents.firstQuartile
                        }
                        0.5 -> {
                            trackers = adEvents.midpoint
                        }
                        0.75 -> {
                            trackers = adEvents.thirdQuartile
                        }
                    }
                }
                is PlaybackEvent.PlaybackType.Exit -> {
                    trackers = adEvents.close
                }
                else -> {
                }
            }
        }

        return trackers
    }

    /**
     * Handles events that trigger VAST trackers
     */
    override fun trackEvent(event: BaseEvent) {
        val trackers: List<String>?
        when (event) {
            is PlaybackEvent -> {
                // The elvis return stops handling when no trackers apply, leaving trackers
                // non-null below.
                trackers = trackersForProgress(
                    event
                ) ?: return
            }
            is AdEvent -> {
                trackers = trackersForEvent(
                    event
                ) ?: return
            }
            // other event types are ignored
            else -> return
        }

        sendTrackers(trackers)
    }
}
