/*
 * Turns application events into Google Analytics calls on the reporter: screen views go to
 * sendScreenView with a title and path, while playback, ad, auth and ChromeCast events go to
 * sendEvent with a category, action, label and, for some playback events, a value. Each call also
 * carries custom dimensions, built per event by mapping the configured dimension names to event
 * fields and dropping those the event lacks. Private formatters build the ad, auth and playback
 * labels, and all sending goes through getBridge, so dry run suppresses it.
 */
package analytics.bridge

import app.analytics.event.AdEvent
import app.analytics.event.AuthEvent
import app.analytics.event.BaseEvent
import app.analytics.event.ChromeCastEvent
import app.analytics.event.PlaybackEvent
import app.analytics.event.ScreenViewEvent
import ads.tracking.AccessLevel
import app.config.getAnalyticsConfig
import app.config.getAppInfo
import app.config.getAdsConfig
import app.video.model.ContentItem2
import kotlin.math.roundToInt

/**
 * This is the layer that tracks our events to Google Analytics.
 *
 * Events are turned into a category, action, label and value, together with
 * the custom dimensions configured for Google Analytics.
 **/
class FlicastGABridge(properties: List<String>, publisher: String) : PrimaryBridgeBase(properties, publisher) {
    override val bridgeName: String = "FlicastGABridge"

    /**
     * With detailedAdLabels the prefix is the ad type; otherwise a position above zero seconds
     * gives "Midroll" and zero or less gives "Preroll", so position 30 yields "Midroll " followed
     * by the event name.
     */
    private fun formatAdLabel(event: AdEvent): String = "${if (getAdsConfig().detailedAdLabels) event.adType else if (event.videoPositionSeconds > 0) "Midroll" else "Preroll"} ${event.name}"
    /**
     * Logout always gives "By User"; for Login the label depends on the access level, and only
     * AUTHENTICATED includes the provider, taken from deviceId or, when that is null, the app
     * publisher.
     */
    private fun formatAuthState(event: AuthEvent): String = when (event.type) {
        AuthEvent.Action.Logout -> "By User"
        is AuthEvent.Action.Login -> {
            val accessLevel = event.authState
            val succeeded = (event.type as AuthEvent.Action.Login).success
            val provider = event.deviceId ?: getAppInfo().publisher
            when (accessLevel) {
                AccessLevel.OPENACCESS -> "OpenAccess"
                AccessLevel.UNAUTHENTICATED -> "UnAuthenticated"
                AccessLevel.UNAUTHORIZED -> "UnAuthorized"
                // A failed authenticated login is labelled "Linked | provider", while a successful
                // one is just the provider.
                AccessLevel.AUTHENTICATED -> if (!succeeded) "Linked | $provider" else provider
            }
        }
    }

    // Maps each configured custom dimension to the event value it names, dropping missing values
    private fun buildCustomDimensions(event: BaseEvent? = null): Map<String, String> = (getAnalyticsConfig().providers.google?.customDimensionMap?.mapValues { (_, value) ->
        when (value) {
            "mvpd" -> event?.deviceId
            "chromecast" -> event?.userId
            "platform_model" -> event?.platform
            "platform" -> event?.version
            "publisher" -> event?.publisher

            "video_position" -> if (event is PlaybackEvent) event.videoPositionSeconds.toString() else null
            "ad_id" -> if (event is AdEvent) event.adId else null
            "closed_captions" -> if (event is PlaybackEvent) event.captions?.let { captionsEnabled(it) } else null
            else -> null
        }
    }?.filterValues { it != null } ?: emptyMap()) as Map<String, String>

    /**
     * Null maps to "Unknown", but buildCustomDimensions calls this only inside let on non-null
     * captions, so there it yields On or Off.
     */
    private fun captionsEnabled(captions: Boolean?): String = when (captions) {
        true -> "On"
        false -> "Off"
        else -> "Unknown"
    }

    /**
     * Starts from the event name and rewrites it by playback type; Pause, Play, Seek and any type
     * not listed keep the name unchanged.
     */
    private fun formatVideoState(event: PlaybackEvent): String {
        var label: String = event.name
        val position = event.videoPositionSeconds

        val type = event.type

        when (type) {
            PlaybackEvent.PlaybackType.Pause,
            PlaybackEvent.PlaybackType.Play,
            PlaybackEvent.PlaybackType.Seek -> {
                // Do not add label
            }

            is PlaybackEvent.PlaybackType.Error -> {
                // Error labels read name, position in seconds and error message, separated by " |
                // ", e.g. a 42-second position gives "name | 42 | message".
                label += " | $position | ${type.errorMsg}"
            }

            is PlaybackEvent.PlaybackType.Progress -> {
                // The percentile is a fraction, so 0.25 becomes "25% " in front of the name.
                label = "${(type.percentile * 100).roundToInt()}% $label"
            }

            PlaybackEvent.PlaybackType.Buffer -> {
                label = "Buffering"
            }

            PlaybackEvent.PlaybackType.Finish -> {
                label = "End"
            }

            else -> {
            }
        }

        return label
    }

    /**
     * Only Exit and Finish report a value, the total played time in seconds as text; every other
     * type returns null, so no value is sent for it.
     */
    private fun PlaybackEvent.formatPlaybackPosition(): String?{

        val position = totalTimePlayedSeconds
        return when(this.type){
            PlaybackEvent.PlaybackType.Exit,
            PlaybackEvent.PlaybackType.Finish -> position.toString()

            else -> null
        }

    }

    /**
     * Dispatches on the event's runtime type; each branch builds its own custom dimensions and
     * sends through getBridge(), and event types not listed are ignored rather than throwing as
     * the base class does.
     */
    override fun trackEvent(event: BaseEvent) {
        val trackingData = "Tracking Google event: $event\n" +
                "    With CDs -> ${buildCustomDimensions(event)}\n" +
                "    With EventParams -> ${event}"

        when (event) {

            /*
             * Screen events
             */

            is ScreenViewEvent -> {
                val screenTitle: String = event.pageTitle
                val screenPath: String = event.pagePath

                getBridge()?.sendScreenView(screenTitle, screenPath, buildCustomDimensions(event))
            }

            /*
             * Video tracking
             */

            is PlaybackEvent -> {
                // Restart events are not tracked.
                if(event.type == PlaybackEvent.PlaybackType.Restart) return

                // We don't track Resume events if no playback time has been recorded
                if(event.type == PlaybackEvent.PlaybackType.Resume && 0L >= event.totalTimePlayedMs ) return

                // Playback events are labelled by the embed id, whereas ad events use the video
                // title.
                val label = event.shortEmbedId
                // Counts as "auth" only when the session is a ContentItem2 whose video info
                // requires auth; a different session type or any null in the chain gives "unauth".
                val category: String = "Video | ${if ((event.session as? ContentItem2)?.videoInfo?.requiresAuth ?: false) {
                    "auth"
                } else {
                    "unauth"
                }}"
                val action: String = formatVideoState(event)
                val value: String? = event.formatPlaybackPosition()

                getBridge()?.sendEvent(category, action, label, value, buildCustomDimensions(event))
            }

            /*
             *  Ad tracking events
             */

            is AdEvent -> {
                // Unlike playback, the ad category comes from the event's own access level, and
                // only AUTHENTICATED counts as auth.
                val category: String = "Video | ${if (event.authState == AccessLevel.AUTHENTICATED) "auth" else "unauth"}"
                val label: String = event.videoTitle
                val action: String = formatAdLabel(event)

                // Ad events always pass null as the value.
                getBridge()?.sendEvent(category, action, label, null, buildCustomDimensions(event))
            }

            /*
             * Auth flow tracking
             */

            is AuthEvent -> {
                val category: String = "Auth"
                val action: String = event.name
                val label: String = formatAuthState(event)

                // The value argument is skipped by naming parameters, so sendEvent's default value
                // is used.
                getBridge()?.sendEvent(category, action, label, parameters = buildCustomDimensions(event))
            }

            /*
             * Chrome Cast tracking
             */

            is ChromeCastEvent -> {
                // Category is fixed to "ChromeCast" with the event's action; label and value are
                // left to sendEvent's defaults.
                getBridge()?.sendEvent("ChromeCast",
                                       event.action,
                                       parameters = buildCustomDimensions(event))
            }

            else -> {
                // Other events are not tracked by this bridge.
            }
        }
    }

}
