/*
 * Builds ping endpoint URLs from the "analytics.jw.scheme" system property (default https) and the
 * reseller base URL in app config, and holds timeout and size limits. The URLs are computed once,
 * when the object is initialized, so later changes to that property or config are not seen.
 */
package ads.tracking

import app.config.getConfig

object PingUrls {

    const val VERSION_PATH = "v1/"
    const val PING_PATH = "ping.gif?"
    const val JW_PATH = "jwplayer6/"
    const val CLIENT_PATH = "clienta/"

    /**
     * When jwReseller is null, the safe call yields null and the template writes the text "null"
     * as the host.
     */
    private val BASE_URL = "${System.getProperty("analytics.jw.scheme", "https")}://${getConfig().analytics.providers.jwReseller?.baseURL}"
    private val JW_PING_URL =
        "$BASE_URL/$VERSION_PATH$JW_PATH$PING_PATH"
    private val CLIENT_PING_URL =
        "$BASE_URL/$VERSION_PATH$CLIENT_PATH$PING_PATH"

    const val TIMEOUT_MS = 2500
    const val MAX_ENTRIES = 12

    val baseUrl: String
        get() = BASE_URL

    val jwPingUrl: String
        get() = JW_PING_URL

    val clientPingUrl: String
        get() = CLIENT_PING_URL

    const val MAX_ITEMS = 12

}
