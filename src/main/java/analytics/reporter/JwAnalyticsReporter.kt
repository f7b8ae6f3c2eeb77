/*
 * Turns ad and playback events into HTTP GET pings, one per tracker id. handleEvent and
 * handleStateChange store the content item as the session, take the params the event builds from
 * this reporter, and add an event type code for the few kinds they report; every other kind
 * returns early. An authentication value is added only while the tracking adapter reports
 * AUTHENTICATED. sendToTrackers then merges per-tracker common params, puts the ping URL chosen by
 * event kind in front, and sends each request. The session field is shared state that the public
 * getters and the session-id helpers read.
 */
package analytics.reporter

import android.os.Build
import android.util.Log
import app.ads.util.sha1
import app.ads.util.toUrlQueryString
import app.analytics.FliAnalytics
import app.analytics.event.AdEvent
import app.analytics.event.BaseEvent
import app.analytics.event.PlaybackEvent
import app.analytics.event.PlaybackEvent.PlaybackType
import ads.tracking.AccessLevel
import ads.tracking.Keys
import ads.tracking.PingUrls
import q.a.b.auth.ProviderState
import app.config.getAuthConfig
import app.config.getAnalyticsConfig
import app.video.model.ContentItem2
import com.github.kittinunf.fuel.Fuel
import java.util.Locale

class JwAnalyticsReporter(trackerIds: List<String>, publisher: String):
        ReporterBase(trackerIds, publisher) {

    /**
     * Each entry yields one ping per event and is sent as that ping's client id.
     */
    private var trackerIds: List<String> = trackerIds
    private val version = "1.0.0"
    /**
     * Replaced on every handled event; while null, the session-derived values are empty strings.
     */
    private var session: ContentItem2? = null

    private fun getAuthValue(): String {
        return if (FliAnalytics.trackingAdapter.state == AccessLevel.AUTHENTICATED)
            getHashedUserId() else ""
    }

    private fun getHashedUserId(): String {
        // Empty when no provider id is set; otherwise the sha1 of that id.
        return ProviderState.providerId?.let { it.sha1() } ?: ""
    }

    /**
     * Ad events use the client ping URL and playback events the JW ping URL; any other event gets
     * an empty prefix.
     */
    private fun getEventCategory(event: BaseEvent): String {
        return when(event) {
            is AdEvent -> PingUrls.clientPingUrl
            is PlaybackEvent -> PingUrls.jwPingUrl
            else -> ""
        }
    }

    private fun getSessionId(): String {
        return session?.uuid?.toString() ?: ""
    }

    private fun getSessionUserId(): String {
        return session?.category?.id ?: ""
    }

    /**
     * Mutates and returns the same map, so callers may ignore the result; pings without
     * authentication carry no authentication key at all.
     */
    private fun addAuthentication(params: HashMap<String, String>): HashMap<String, String> {
        if (FliAnalytics.trackingAdapter.state ==
                AccessLevel.AUTHENTICATED
        ) {
            params[Keys.authentication()] = getAuthValue()
        }
        return params
    }

    /**
     * Returns the ping URL for [event] followed by [params] as a query string.
     */
    private fun buildPayload(event: BaseEvent, params: HashMap<String, String>): String {
        return getEventCategory(event) + params.toUrlQueryString()
    }

    private fun sendToTrackers(event: BaseEvent, params: HashMap<String, String>) {
        // An empty list means nothing is sent for the event.
        if (trackerIds.isNotEmpty()) {
            trackerIds.forEach {
                // rebuild parameters for each tracking endpoint
                var payloadParams = this.buildCommonParams(it)
                // The event's params go in after the common ones, so on a shared key the event's
                // value wins.
                payloadParams.putAll(params)
                val payload = buildPayload(event, payloadParams)

                sendPayload(payload)
            }
        }
    }

    private fun getPlatformType(): String {
        // Only the exact string "Fire TV" yields "6"; any other value, including a different
        // casing, yields "1".
        return when (getAuthConfig().platform) {
            "Fire TV" -> "6"
            else -> "1"
        }
    }

    private fun sendPayload(payload: String) {
        // The call does not wait for the response; the response and result are only logged.
        Fuel.get(payload)
                .responseString { _, response, result ->
                    Log.d(TAG, "Sent JW report and got result: $response $result")
                }
    }

    /**
     * Builds the parameters common to every ping sent for the given tracker.
     */
    private fun buildCommonParams(clientId: String): HashMap<String, String> {
        // For example, a default locale of en_US becomes "en_us".
        val favoriteLanguage = Locale.getDefault().toString().toLowerCase(Locale.getDefault())
        val jwConfig = getAnalyticsConfig().providers.jwReseller
        // Empty when no jwReseller provider is configured.
        val propertyId = jwConfig?.propertyId ?: ""
        // A new map is built for each tracker, so each ping gets its own timestamp and its own
        // client id.
        val params = hashMapOf(
                Keys.protocolVersion() to "1",
                Keys.libraryVersion() to "1.0.0",
                Keys.payloadVersion() to "1",
                Keys.appName() to getAuthConfig().appIdentifier,
                Keys.osVersion() to Build.VERSION.RELEASE,
                Keys.deviceModel() to getAuthConfig().platform,
                Keys.osRelease() to Build.VERSION.RELEASE,
                Keys.language() to favoriteLanguage,
                Keys.clientId() to clientId,
                Keys.propertyId() to propertyId,
                Keys.appVersion() to getAuthConfig().versionName,
                Keys.userAgent() to getAuthConfig().installationId,
                Keys.sdkVersion() to version,
                Keys.platformType() to getPlatformType(),
                Keys.timestamp() to System.currentTimeMillis().toString()
        )
        return params
    }

    fun getAppName(): String {
        return session?.id ?: ""
    }

    fun getAppKey(): String {
        return session?.title ?: ""
    }

    /**
     * The first 12 characters of the sha1 of the session uuid's text.
     */
    fun getDeviceIdHash(): String =
            session?.uuid.toString().sha1()
                    .take(12)

    fun handleEvent(event: AdEvent, contentItem: ContentItem2?) {
        // Set before the event builds its params, because the params are built from this reporter
        // and its getters read the session.
        this.session = contentItem
        val type = event.type
        val params = event.buildParams(this)

        // Only Start is reported; every other ad type returns before anything is sent.
        when (type) {
            AdEvent.Type.Start -> {
                params[Keys.eventType()] = "i"
                params[Keys.sessionId()] = getSessionId()
                params[Keys.sessionUserId()] = getSessionUserId()
            }
            else -> {
                // Leaves before authentication and sending, so nothing goes out for these types.
                return
            }
        }

        addAuthentication(params)
        sendToTrackers(event, params)
    }

    fun handleStateChange(event: PlaybackEvent, contentItem: ContentItem2?) {
        // Replaces the session, exactly as handleEvent does.
        this.session = contentItem
        val type = event.type
        val params = event.toParams(this)

        when (type) {
            PlaybackType.PlayerLoaded -> {
                params[Keys.eventType()] = "e"
            }
            PlaybackType.VideoStart -> {
                params[Keys.eventType()] = "s"
                params[Keys.videoSessionId()] = getSessionId()
                params[Keys.sessionUserId()] = getSessionUserId()
            }
            is PlaybackType.Quantile -> {
                  params[Keys.eventType()] = "t"
                  params[Keys.quantileTotal()] = type.totalQuantiles.toString()
                  params[Keys.quantileInterval()] = type.quantileInterval.toString()
                  params[Keys.sessionUserId()] = getSessionUserId()
                  params[Keys.quantileNumber()] = type.quantileNumber.toString()
              }
            else -> {
                // PlayerLoaded, VideoStart and Quantile are the only kinds that get past this
                // point.
                return
            }
        }

        addAuthentication(params)
        sendToTrackers(event, params)
    }

    companion object {
        const val TAG = "JWAnalyticsReporter"
    }
}
