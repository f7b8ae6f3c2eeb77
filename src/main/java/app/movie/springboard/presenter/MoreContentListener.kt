/*
 * Callback contract for a row of related content. Each method receives the item or show acted on,
 * plus the row view where a download control is involved. Only onInitialState has a default, and
 * it does nothing.
 */
package app.movie.springboard.presenter

import android.view.View
import app.video.model.ContentItem2
import app.video.model.Show

interface MoreContentListener {

    fun onContentChanged(content: ContentItem2)
    fun onInitialState() {}
    fun onPlayContent(content: ContentItem2)
    fun onDownloadMedia(content: ContentItem2, viewItem: View)
    fun onSpringboardRequested(content: Show)
    fun onCancelDownload(content: ContentItem2, viewItem: View)
    fun onContentSelected(content: ContentItem2)
    fun onFeedContentSelected(content: Show)
    fun toggleMediaDownloadButton(content: ContentItem2, viewItem: View, show: Boolean)
}
