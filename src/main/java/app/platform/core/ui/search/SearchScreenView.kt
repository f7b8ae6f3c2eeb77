/*
 * Puts a SearchView inside a Magellan screen view and passes content and series choices, and
 * paging requests, on to the owning SearchScreen. Cell clicks hide the soft keyboard before
 * passing the choice on. The plain "selected" callbacks pass it on without touching the keyboard.
 */
package app.platform.core.ui.search

import android.content.Context
import app.video.model.ContentItem2 as MediaItem
import app.video.model.Show
import app.ui.orientation.OrientationDelegate
import app.ui.orientation.OrientationRequester
import app.ui.actions.ContentActionListener
import app.view.delegate.weakLazy
import app.search.view.SearchView
import tv.floatleft.flicore.ui.search.SearchScreen

class SearchScreenView(ctx: Context): com.wealthfront.magellan.BaseScreenView<SearchScreen>(ctx), ContentActionListener, OrientationRequester {

    /**
     * This view is handed in as the listener, so the search UI's choices come back through the
     * overrides below.
     */
    internal val searchView = SearchView(ctx, this)

    // Only available when the hosting context handles orientation requests
    override val orientationRequestDelegate: OrientationDelegate? by weakLazy { ctx as? OrientationDelegate }

    init {
        addView(searchView)
    }

    override fun onContentSelected(content: MediaItem) {
        getScreen().onMediaItemCellClicked(content)
    }

    /**
     * The index is dropped; the screen gets only the item.
     */
    override fun onMediaItemCellClicked(content: MediaItem, index: Int) {
        searchView.hideKeyboard()
        getScreen().onMediaItemCellClicked(content)
    }

    override fun onSeriesCellClicked(series: Show) {
        searchView.hideKeyboard()
        getScreen().onSeriesCellClicked(series)
    }

    /**
     * A selected series goes to the same screen handler as a clicked series cell, but the keyboard
     * stays as it is.
     */
    override fun onSeriesSelected(content: Show) {
        getScreen().onSeriesCellClicked(content)
    }

    /**
     * Passes the row and item position on so the screen can load more content for that row.
     */
    override fun onNearLastAvailableItem(rowIndex: Int, itemIndex: Int) {
        getScreen().onLoadRowContentAt(rowIndex, itemIndex)
    }

    /**
     * This only hides the keyboard; the query and results in searchView are not touched here.
     */
    fun resetSearch() {
        searchView.hideKeyboard()
    }
}
