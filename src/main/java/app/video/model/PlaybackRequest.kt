package app.video.model

import android.net.Uri

/**
 * A plain class, so equality compares references, not field values.
 */
class PlaybackRequest (
    var uri: Uri? = null,
    var player: f.l.a.p<*>? = null,
    var autoPlay: Boolean = false,
    var prefetch: Boolean = false,
    var priority: Int = 0,
    var details: PlaybackDetails? = null
)
