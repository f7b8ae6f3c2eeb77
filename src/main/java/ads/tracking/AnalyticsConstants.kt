/*
 * Groups fixed analytics strings: version values, placeholders for unset or empty fields, and
 * short keys for playback and clip events. The nested objects only scope names, so keys in
 * different groups may share a string, as STATUS and SOURCE both use "s".
 */
package ads.tracking

object AnalyticsConstants {
    const val PROTOCOL_VERSION = "1"
    const val SDK_VERSION = "1.0.0"
    const val NOT_SET_VALUE = "(not set)"
    const val EMPTY_VALUE = ""
    const val DEFAULT_VERSION = "1"

    object EventKeys {
        object PlaybackEventKeys {
            const val EVENT = "e"
            const val PAGE_ACTION = "pa"
            const val PAGE_ACTION_FIELD = "paf"
            const val STATUS = "s"
            const val TYPE = "t"
            const val GAB = "gab"
            const val ERROR = "err"
        }
    }

    object ClipKeys {
        object ClipEventKeys {
            const val ASPECT_RATIO = "ar"
            const val AUDIO_LEVEL = "al"
            const val ITEM = "i"
            const val VIDEO_ID = "vi"
            const val VALUE = "v"
            const val CATEGORY = "c"
            const val SOURCE = "s"
            const val AD_EVENT = "ae"
        }
    }

}
