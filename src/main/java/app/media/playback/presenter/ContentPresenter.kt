/*
 * Declares what a playback presenter offers on top of PlaybackTracker: a boolean flag it can read
 * and write, the current content item, and asynchronous loaders for video info, content and cue
 * points. Every result comes back through an (error, value) callback. Loaders that return a
 * Subscription let callers unsubscribe, and may return null instead.
 */
package app.media.playback.presenter

import app.video.model.ContentItem2 as ContentItem
import app.video.model.CuePoint2 as CuePoint
import app.video.model.VideoInfo
import q.a.b.r.j.playback.PlaybackTracker
import rx.Subscription

interface ContentPresenter : PlaybackTracker {
    fun setPlaybackFlag(enabled: Boolean, callback: (Throwable?, Boolean?) -> Unit)
    fun queryPlaybackFlag(callback: (Throwable?, Boolean?) -> Unit)
    /**
     * The current item; the default implementation's fetchNextContent picks its successor from
     * this value.
     */
    var content: ContentItem?
    fun loadMediaInfo(media: ContentItem, callback: (Throwable?, VideoInfo?) -> Unit): Subscription?
    fun loadContentInfo(content: ContentItem, callback: (Throwable?, VideoInfo?) -> Unit): Subscription?

    // Does nothing unless an implementation overrides it.
    fun loadMediaItem(mediaItem: ContentItem, callback: (Throwable?, ContentItem?) -> Unit) {}
    fun loadContentChain(content: ContentItem, callback: (Throwable?, VideoInfo?) -> Unit): Subscription?
    fun loadVideoDetails(media: ContentItem, callback: (Throwable?, VideoInfo?) -> Unit): Subscription?
    fun fetchNextContent(callback: (Throwable?, ContentItem?) -> Unit)
    fun loadRelatedItems(media: ContentItem, callback: (Throwable?, List<CuePoint>?) -> Unit): Subscription?
}
