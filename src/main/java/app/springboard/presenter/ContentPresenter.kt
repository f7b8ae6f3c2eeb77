package app.springboard.presenter

import q.a.b.r.config.cache.CacheContract
import app.video.model.ContentItem
import app.video.model.ContentItem2

/**
 * A generic [ContentPresenter] which manages fetching media content in each Springboard view
 */
interface ContentPresenter : CacheContract {

    /**
     * Optional steps default to no-ops that never invoke the callback. Callbacks take (error,
     * result).
     */
    fun loadMetadata(callback : (Throwable?, Map<String, String>?) -> Unit) {}

    fun loadMediaItem(content : ContentItem2, callback: (Throwable?, ContentItem2?) -> Unit)

    fun refreshContent(content : ContentItem2, callback : (Throwable?, ContentItem2?) -> Unit) {}

    fun loadCategory(category: ContentItem, callback: (Throwable?, ContentItem?) -> Unit)
}
