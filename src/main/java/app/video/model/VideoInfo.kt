package app.video.model

import com.google.android.gms.cast.AdBreakClipInfo
import com.google.android.gms.cast.AdBreakInfo

/**
 * Every property has a default, so it can be built with no arguments; all are var, so hashCode
 * changes after any mutation.
 */
data class VideoInfo(
    var id: String = "",
    var url : String = "",
    var format: String = "",
    var mimeType: String = "",
    var resumePosition: Long = 0,
    var duration: Long = 0,
    var msDuration: Long = 0,   // in milliseconds
    var isLive: Boolean = false,

    var authInfo: VideoAuthInfo? = null,
    var requiresAuth: Boolean = false,
    var adInfo: AdInfo? = null,
    var publishDate: String? = "",
    var drm: DrmInfo? = null,
    var castAdBreakClips: List<AdBreakClipInfo> = emptyList(),
    var castAdBreaks: List<AdBreakInfo> = emptyList(),
    // Set when a reload finds the video gone (live retry shows the load error then).
    var isUnavailable: Boolean = false,
    var playable: Boolean = false,
)
