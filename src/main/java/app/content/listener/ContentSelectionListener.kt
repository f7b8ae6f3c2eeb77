package app.content.listener

import app.video.model.ContentItem2
import app.video.model.Show
import app.video.model.Shelf
import app.video.model.ViewAllItem

/**
 * Interface for callbacks to be invoked when a row element is selected.
 */
interface ContentSelectionListener {
    /** Called when the focus of the item changed to the user.  */
    fun onContentFocused(item: ContentItem2, index: Int)

    fun onSeriesFocused(series: Show, index: Int)

    fun onVideoFocused(item: ContentItem2, index: Int)

    /** Called when the item is selected by the user.  */
    fun onContentSelected(item: ContentItem2, index: Int)

    fun onVideoSelected(item: ContentItem2, index: Int)

    /**
     * Series and view-all selection carry no index, unlike focus and the other selection
     * callbacks.
     */
    fun onSeriesSelected(series: Show)

    fun onViewAllSelected(item: ViewAllItem)

    fun onGuideSelected(shelf: Shelf)

    fun onLoadContentAt(index: Int)
}
