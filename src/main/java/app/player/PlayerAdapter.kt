/*
 * Player tracker whose session id repeats the last content id given to setContentId. Attaching a
 * player records nothing.
 */
package app.player

import android.content.Context
import app.analytics.PlayerTracker
import app.video.model.ContentItem2 as ContentItem
import com.google.android.exoplayer2.upstream.BandwidthMeter
import com.google.android.exoplayer2.SimpleExoPlayer

open class PlayerAdapter: PlayerTracker {
    /**
     * Null until setContentId runs, and a null content id clears it again.
     */
    private var mediaSource: String? = null

    override val sessionId: String?
        get() = mediaSource

    override fun attach(context: Context, content: ContentItem, player: SimpleExoPlayer, bandwidthMeter: BandwidthMeter) {
    }

    override fun setContentId(contentId: String?) {
        mediaSource = contentId
    }

}
