package ads.tracking

/**
 * Query keys of the JW ping URLs. Where AdParams or AnalyticsConstants already name a key for the
 * same value, that string is used; the others are short names of their own.
 */
object Keys {
    fun authentication() = "ath"
    fun eventType() = AdParams.EVENT_NAME
    fun sessionId() = AdParams.PLAYBACK_SESSION
    fun sessionUserId() = "su"
    fun videoSessionId() = "vs"
    fun quantileTotal() = "qt"
    fun quantileInterval() = "qi"
    fun quantileNumber() = "q"
    fun protocolVersion() = "pv"
    fun libraryVersion() = "lv"
    fun payloadVersion() = "plv"
    fun appName() = AdParams.BUNDLE_NAME
    fun osVersion() = AdParams.OS_VERSION
    fun deviceModel() = "dm"
    fun osRelease() = AdParams.OS_FULL_VERSION
    fun language() = AdParams.OS_LANGUAGE
    fun clientId() = AdParams.APP_ID
    fun propertyId() = "pi"
    fun appVersion() = AdParams.APP_VERSION
    fun userAgent() = "ua"
    fun sdkVersion() = AdParams.PLAYER_SDK_VERSION
    fun platformType() = "pt"
    fun timestamp() = AdParams.TIMESTAMP
}
