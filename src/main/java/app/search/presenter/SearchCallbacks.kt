/*
 * Callbacks for search changes: result resets, query edits, and inserted or removed ranges.
 * Implementers must supply only the first two; the others default to empty bodies.
 */
package app.search.presenter

import app.video.model.ContentItem2 as MediaItem

interface SearchCallbacks {

    fun onDataReset()
    fun onSearchQueryChanged(query: String)
    fun onRangeInserted(positionStart: Int, itemCount: Int) { }
    fun notifyContentChanged(content: MediaItem, any: Any) { }
    fun onRangeRemoved(positionStart: Int, itemCount: Int) { }
    /**
     * The default body never invokes the callback.
     */
    fun loadContentThumbnail(content: MediaItem, callback: (Throwable?, Boolean) -> Unit) { }
    fun loadContentDetails(content: MediaItem, callback: (Throwable?, Boolean) -> Unit) { }
}
