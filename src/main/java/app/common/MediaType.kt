/*
 * Maps MIME strings to a small set of playable media types, and gives each type a video flag and a
 * file extension.
 */
package app.common

import java.util.Locale

/**
 * Playable media type.
 */
enum class MediaType {
    VIDEO_MP4,
    VIDEO_HLS,
    AUDIO_MP3,
    AUDIO_M4A,
    UNKNOWN;

    /**
     * @return true if media type is a video
     */
    fun isVideo(): Boolean {
        // Only the two video constants return true; UNKNOWN counts as non-video.
        return when (this) {
            VIDEO_MP4,
            VIDEO_HLS -> true
            else -> false
        }
    }

    /**
     * @return file extension associated with the media type
     */
    fun getExtension(): String {
        return when (this) {
            VIDEO_MP4 -> "mp4"
            VIDEO_HLS -> "hls"
            AUDIO_MP3 -> "mp3"
            AUDIO_M4A -> "m4a"
            else -> "unknown"
        }
    }

    companion object {

        fun fromMimeType(mimeType: String?): MediaType {
            // Matching ignores case, and a null MIME type falls through to UNKNOWN. Both HLS MIME
            // strings give VIDEO_HLS.
            return when (mimeType?.lowercase(Locale.getDefault())) {
                "video/mp4" -> VIDEO_MP4
                "application/vnd.apple.mpegurl" -> VIDEO_HLS
                "application/x-mpegurl" -> VIDEO_HLS
                "audio/mpeg" -> AUDIO_MP3
                "audio/m4a" -> AUDIO_M4A
                else -> UNKNOWN
            }
        }

    }

}
