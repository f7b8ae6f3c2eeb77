/*
 * Defines the callbacks a browse screen reports to: selection and focus of content items and
 * videos (with their position), selection of guides, series and view-all entries, focus on series,
 * and requests to load more content.
 */
package app.browse.listener

import app.video.model.ContentItem2
import app.video.model.Shelf
import app.video.model.Show
import app.video.model.ViewAllItem

interface BrowseListener {

    fun onGuideSelected(shelf: Shelf)

    fun onContentSelected(item: ContentItem2,
                          position: Int)

    fun onContentFocused(item: ContentItem2,
                         position: Int)

    fun onVideoSelected(item: ContentItem2,
                        position: Int)

    fun onVideoFocused(item: ContentItem2,
                       position: Int)

    fun onSeriesSelected(show: Show)

    fun onViewAllSelected(view: ViewAllItem)

    fun onLoadContentAt(endIndex: Int)

    fun onSeriesFocused(show: Show,
                        position: Int)
}
