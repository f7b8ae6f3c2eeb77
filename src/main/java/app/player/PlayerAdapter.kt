package app.player

import android.content.Context
import app.analytics.PlayerTracker
import app.video.model.ContentItem
import f.f.a.b.a2.h_2
import f.f.a.b.f1

open class PlayerAdapter: PlayerTracker {
    private var mediaSource: String? = null

    /**
     * Null until setContentId stores a value.
     */
    override fun getSessionId(): String? {
        return mediaSource
    }

    /**
     * Does nothing, so attaching records no player state.
     */
    override fun attach(context: Context, content: ContentItem, player: f1, bandwidthMeter: h_2) {
    }

    override fun setContentId(contentId: String?) {
        mediaSource = contentId
    }

}
