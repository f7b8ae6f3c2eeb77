/*
 * Bundles a playback start: media URI, player screen, autoplay, prefetch and priority settings,
 * and ContentItem2 details under a local alias.
 */
package app.video.model

import android.net.Uri
import app.video.model.ContentItem2 as PlaybackDetails

class PlaybackRequest (
    var uri: Uri? = null,
    var player: com.wealthfront.magellan.Screen<*>? = null,
    var autoPlay: Boolean = false,
    var prefetch: Boolean = false,
    var priority: Int = 0,
    var details: PlaybackDetails? = null
)
