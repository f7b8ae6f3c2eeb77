/*
 * Callback contract between content views and the screen that handles them. It covers download,
 * favorite and add/remove actions, clicks and focus on cells, overlays, and paging hints. Every
 * method has a default body, so an implementer overrides only the events it handles and every
 * other call does nothing. ContentListAdapter calls onMediaItemCellClicked and onSeriesCellClicked
 * from its cells.
 */
package app.ui.actions

import android.view.View
import app.analytics.FliAnalytics
import app.video.model.ContentItem
import app.video.model.ContentItem2
import app.video.model.Shelf
import app.video.model.Show
import app.video.model.ViewAllItem

interface ContentActionListener {
    fun addUserAction(mediaItem: ContentItem2, viewItem: View) {}

    fun removeUserAction(mediaItem: ContentItem2, viewItem: View) {}

    fun startListenDownloadMedia(mediaItem: ContentItem2, viewRow: View) {}

    fun onDownloadSelected(content: ContentItem2, viewItem: View) {}

    fun showCancelDownloadDialog(mediaItem: ContentItem2, viewRow: View) {}

    fun onDeleteDownload(content: ContentItem2, view: View) {}

    fun addFavorite(mediaItem: ContentItem2, viewItem: View) {}

    fun removeFavorite(mediaItem: ContentItem2, viewItem: View) {}

    fun watchTrailer() {}

    /**
     * Defaults to false, so any implementer that does not override this reads as unauthenticated.
     */
    fun isAuthenticated(): Boolean {
        return false
    }

    fun onGuideCellClicked(guide: Shelf) {}

    fun onSeriesCellClicked(series: Show) {}

    fun onVideoItemCellClicked(content: ContentItem2, index: Int) {}

    fun onMediaItemCellClicked(content: ContentItem2, index: Int) {}

    fun onViewAllCellClicked(viewAll: ViewAllItem) {}

    fun onCategoryCellClicked(category: ContentItem) {}

    fun onCategoryCellFocused(content: ContentItem, index: Int) {}

    fun onReplaceContentOverlay(mediaItem: ContentItem2) {}
    fun onDismissScreenOverlay() {}
    fun onSeriesCellFocused(series: Show, index: Int) {}
    fun onVideoItemCellFocused(content: ContentItem2, index: Int) {}
    fun onMediaItemCellFocused(content: ContentItem2, index: Int) {}
    fun updateAddRemoveButton(series: Show) {}

    fun onUserActionRemoveSelected() {}
    fun onUserActionAddSelected() {}
    fun onMediaItemThumbnailClicked(content: ContentItem2) {}
    fun onEpisodeThumbnailClicked(seasonIndex:Int, episodeIndex:Int) {}
    fun toggleMediaDownloadButton(content: ContentItem2, viewItem: View, requestShowProgress: Boolean) {}

    fun toggleActionAddRemoveButton(mediaItem: ContentItem2, viewItem: View) {}
    fun toggleFavoriteButton(mediaItem: ContentItem2, viewItem: View) {}
    fun onSeriesSelected(content: Show) {}
    fun onContentSelected(content: ContentItem2) {}
    /**
     * The default body reports the season to analytics, so an override drops that report unless it
     * calls the default implementation.
     */
    fun onSeasonRowItemClicked(seasonIndex: Int, seasonName:String?) {
        // The elvis binds looser than the plus, so a null name gives the label "Season " plus the
        // index; index 2 gives "Season 2".
        FliAnalytics.reportAdapter.trackSub(seasonName?:"Season "+seasonIndex, "Season")
    }
    fun onFocus(id: Int) {}
    fun onMenuKey(row: Int, col: Int) {}
    fun onNearLastAvailableItem(rowPosition: Int, itemCount: Int) {}
    fun onNearLastAvailableRow(rowPosition: Int) {}
}
