package analytics.bridge

import app.analytics.event.AdEvent
import app.analytics.event.BaseEvent
import app.analytics.event.PlaybackEvent
import app.video.model.ContentItem2

/**
 * Forwards ad and playback events to JW Analytics, together with the
 * content item of the event's session.
 **/
class FlicastJWBridge(properties: List<String>, publisher: String) : SecondaryBridgeBase(properties, publisher) {
    override val bridgeName: String = "FlicastJWBridge"
    /**
     * Membership in this list is tested with contains, which compares by equals.
     */
    private val skippedAdTypes: Array<AdEvent.Type> = arrayOf(AdEvent.Type.Request,
                                                                AdEvent.Type.Load,
                                                                AdEvent.Type.ViewableImpression,
                                                                AdEvent.Type.Skip,
                                                                AdEvent.Type.Tap,
                                                                AdEvent.Type.Error,
                                                                AdEvent.Type.Present,
                                                                AdEvent.Type.Complete,
                                                                AdEvent.Type.PodStart,
                                                                AdEvent.Type.PodComplete)

    private val skippedEventStates: Array<PlaybackEvent.PlaybackType> = arrayOf(PlaybackEvent.PlaybackType.Buffer,
                                                                                  PlaybackEvent.PlaybackType.Play,
                                                                                  PlaybackEvent.PlaybackType.Seek,
                                                                                  PlaybackEvent.PlaybackType.Pause,
                                                                                  PlaybackEvent.PlaybackType.Finish,
                                                                                  PlaybackEvent.PlaybackType.Exit,
                                                                                  PlaybackEvent.PlaybackType.Error(""),
                                                                                  PlaybackEvent.PlaybackType.OneMinuteHeartbeat,
                                                                                  PlaybackEvent.PlaybackType.Resume,
                                                                                  PlaybackEvent.PlaybackType.Position)

    private fun AdEvent.isAdTypeForwarded() = !skippedAdTypes.contains(this.type)
    private fun PlaybackEvent.isEventStateForwarded() = !skippedEventStates.contains(this.type)

    override fun trackEvent(event: BaseEvent) {
        // This is null when the session is not a ContentItem2. The reporter is still called with
        // it.
        val video = event.session as? ContentItem2

        val trackingData = "Tracking JWAnalytics event: $event"

        when (event) {
            /*
             * Ad tracking events
             */
            is AdEvent -> {
                // Ad types contained in the list are skipped
                if(!event.isAdTypeForwarded()) return

                // This is reached only for ad types that are not in skippedAdTypes.
                getBridge()?.handleEvent(event, video)
            }

            /*
             * Video tracking
             */

            is PlaybackEvent -> {
                // Playback states contained in the list are skipped
                if(!event.isEventStateForwarded()) return

                // This is reached only for playback types that are not in skippedEventStates.
                getBridge()?.handleStateChange(event, video)
            }

            else -> {
                // Other events are not tracked by this bridge.
            }
        }
    }
}
