/*
 * Holds the short query-parameter keys of tracking pings, each offered both as a compile-time
 * constant and as a read-only property whose getter returns that constant. A nested object adds
 * keys for app, embed and device values, four of which also have function accessors. Nothing here
 * holds state or builds URLs.
 */
package ads.tracking

/** Query parameter keys used in tracking pings. */
object AdParams {
    /**
     * Const values are inlined into Kotlin callers at compile time, so changing one needs those
     * callers rebuilt, while reads through the properties below resolve at run time.
     */
    const val PPID = "ppid"
    const val PLAYER_SDK_VERSION = "psv"
    const val EVENT_NAME = "e"
    const val ADVERTISING_ID = "ifa"
    const val OS_LIBRARY_ID = "olid"
    const val OS_ADVERTISING_ID = "oaid"
    const val OM_SDK = "om"
    const val OS_FULL_VERSION = "ofv"
    const val OS_NAME = "oos"
    const val OS_VERSION = "oosv"
    const val OS_LANGUAGE = "olng"
    const val APP_ID = "aid"
    const val BUNDLE_NAME = "bun"
    const val APP_VERSION = "av"
    const val OS_INSTANCE_ID = "oiid"
    const val EXTERNAL_PLAYER_VERSION = "epv"
    const val SDK_NAME = "sdk"
    const val REQUEST_ID = "id"
    const val FED = "fed"
    const val PLAYBACK_SESSION = "pss"
    const val TIMESTAMP = "t"
    const val EMITTER_ID = "emi"
    const val PLAYER_INSTANCE_ID = "pli"
    const val SA = "sa"
    const val VIDEO_DURATION = "vd"
    const val QUERY = "q"
    const val PLAYER_WIDTH = "pw"
    const val TITLE_ID = "ti"
    const val AD_MEDIA_URL = "amu"
    const val DURATION = "du"

    /**
     * Each getter returns its constant on every read, so a property and its constant never differ,
     * and changing a constant's value changes both.
     */
    val duration: String
        get() = DURATION
    val adMediaUrl: String
        get() = AD_MEDIA_URL
    val sa: String
        get() = SA
    val advertisingId: String
        get() = ADVERTISING_ID
    val appId: String
        get() = APP_ID
    val bundleName: String
        get() = BUNDLE_NAME
    val osInstanceId: String
        get() = OS_INSTANCE_ID
    val osAdvertisingId: String
        get() = OS_ADVERTISING_ID
    val appVersion: String
        get() = APP_VERSION
    val osFullVersion: String
        get() = OS_FULL_VERSION
    val osLanguage: String
        get() = OS_LANGUAGE
    val osLibraryId: String
        get() = OS_LIBRARY_ID
    val omSdk: String
        get() = OM_SDK
    val osName: String
        get() = OS_NAME
    val osVersion: String
        get() = OS_VERSION
    val emitterId: String
        get() = EMITTER_ID
    val eventName: String
        get() = EVENT_NAME
    val externalPlayerVersion: String
        get() = EXTERNAL_PLAYER_VERSION
    val fed: String
        get() = FED
    val requestId: String
        get() = REQUEST_ID
    val timestamp: String
        get() = TIMESTAMP
    val query: String
        get() = QUERY
    val ppid: String
        get() = PPID
    val playerSdkVersion: String
        get() = PLAYER_SDK_VERSION
    val playerInstanceId: String
        get() = PLAYER_INSTANCE_ID
    val playbackSession: String
        get() = PLAYBACK_SESSION
    val playerWidth: String
        get() = PLAYER_WIDTH
    val sdkName: String
        get() = SDK_NAME
    val titleId: String
        get() = TITLE_ID
    val videoDuration: String
        get() = VIDEO_DURATION

    /**
     * Keys of the app, embed and device values that ad and playback events add to a ping.
     */
    object Keys {
        /**
         * configValue is the one key here with no accessor function below.
         */
        const val appName = "an"
        const val appKey = "ak"
        const val embedId = "ei"
        const val deviceIdHash = "dh"
        const val configValue = "cv"

        /**
         * Each function returns its constant unchanged, e.g. appNameKey() gives "an" and
         * deviceIdHashKey() gives "dh".
         */
        fun appNameKey() = appName
        fun appKeyKey() = appKey
        fun embedIdKey() = embedId
        fun deviceIdHashKey() = deviceIdHash
    }

}
