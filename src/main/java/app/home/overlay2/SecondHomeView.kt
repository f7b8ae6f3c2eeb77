/*
 * Shows a vertical list of category rows, with each row's height and bottom margin chosen from
 * flags on its category, and leaves room at the bottom for a navigation menu. showSeries stores
 * the categories, builds a CategoryRowAdapter with index-aligned height and margin lists, and
 * attaches one scroll listener. When the list has scrolled past its first row and a category with
 * no content exists, the view records the focused child and asks the SecondHomeScreen to load
 * content at that row. Cell clicks and focus events go to the screen, and many other listener
 * calls use the interface defaults. The view also toggles a no-content container and an offline
 * prompt that is added only once.
 */
package app.home.overlay2

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.view.delegate.DelegateHolder
import app.view.delegate.weakLazy
import app.base.AppResources.Layout
import app.base.AppResources.ViewIds
import app.base.AppResources.dimen
import app.base.AppResources.drawable
import app.browse.view.SplashView
import app.common.FeaturedLayout
import app.config.getNavigationConfig
import app.navigation.NavigationMenu
import app.ui.actions.ContentActionListener
import app.ui.dialogs.authenticator
import app.ui.orientation.OrientationDelegate
import app.ui.orientation.OrientationRequester
import app.ui.overlay.OverlayDialog
import app.ui.rows2.CategoryRowAdapter
import app.video.model.ContentItem
import app.video.model.ContentItem2
import app.video.model.Shelf
import app.video.model.Show
import app.video.model.ViewAllItem
import com.wealthfront.magellan.BaseScreenView
import tv.floatleft.flicore.ui.custom.adapters.VerticalLinearLayoutManager
import tv.floatleft.flicore.ui.custom.components.CustomRecyclerView
import tv.floatleft.flicore.ui.secondhomescreen.SecondHomeScreen

/**
 * The only constructor takes a NavigationMenu in addition to the Context, so the standard view
 * constructors are absent.
 */
@SuppressLint("ViewConstructor")
class SecondHomeView(ctx: Context, menuDelegate: NavigationMenu) :
    BaseScreenView<SecondHomeScreen>(ctx),
    SplashView, ContentActionListener, OrientationRequester {

    /**
     * Null until showSeries runs, so onLoadingChanged and updateSelectedContent do nothing to the
     * adapter before then.
     */
    private var adapter: CategoryRowAdapter? = null

    var dialog: OverlayDialog? = null

    /**
     * The list last passed to showSeries. While it is empty, findFirstEmptyRow returns 0 and the
     * scroll listener never requests more rows.
     */
    private var categories: List<ContentItem> = emptyList()

    /**
     * Assigned once in init. Keeping a single instance lets showSeries remove it before adding it,
     * so repeated calls never register it twice.
     */
    private val scrollListener: RecyclerView.OnScrollListener

    /**
     * The safe cast yields null when the context does not implement OrientationDelegate.
     */
    private val orientationDelegateLazy: DelegateHolder<OrientationDelegate?> =
        weakLazy({ ctx as? OrientationDelegate })

    override val orientationRequestDelegate: OrientationDelegate? by orientationDelegateLazy

    /**
     * Set in onNearLastAvailableRow to the row list's focused child just before more rows are
     * requested.
     */
    private var focusedChild: View? = null

    companion object {
        /**
         * Number of rows refreshed by onLoadingChanged. For example, newStart 3 refreshes
         * positions 3 through 7.
         */
        const val VISIBLE_ROW_COUNT = 5
    }

    init {
        View.inflate(ctx, Layout.second_home_view, this)
        // Requires an Activity context, or the cast throws. The toolbar lookup may return null, so
        // the background is set through a safe call.
        val toolbar = (context as Activity).findViewById<Toolbar>(ViewIds.toolbar)
        toolbar?.setBackgroundResource(drawable.toolbar_background)
        updateForContext(ctx)
        var menuHeightAdjustment = 0
        // With a visible bottom menu, the row list gets a bottom margin of one menu item height so
        // the last row stays above the menu. Otherwise the margin stays 0.
        if (getNavigationConfig().navigationMenu.isBottomMenuVisible) {
            menuHeightAdjustment = ctx.resources.getDimension(dimen.nav_menu_item_height).toInt()
        }
        // The cast assumes the row list's parent is a LinearLayout. Assigning the params back on
        // the next lines applies the new margin.
        val layoutParams = findViewById<CustomRecyclerView>(ViewIds.rowList).layoutParams as LinearLayout.LayoutParams
        layoutParams.setMargins(0, 0, 0, menuHeightAdjustment)
        findViewById<CustomRecyclerView>(ViewIds.rowList).layoutParams = layoutParams

        // Requests more rows once the list has scrolled and a row without content exists
        scrollListener = object : RecyclerView.OnScrollListener() {

            // Child 0 is the topmost attached row. A position above 0 means the list has scrolled
            // past the first row. With rows 0 to 3 filled, row 4 empty and the top child at
            // position 2, this calls onNearLastAvailableRow(4). It calls again on every state
            // change while those conditions hold.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                recyclerView.getChildAt(0)?.let {
                    val displayedPosition = recyclerView.getChildAdapterPosition(it)
                    val lastAvailablePosition = findFirstEmptyRow()
                    if (displayedPosition > 0 && lastAvailablePosition != 0) {
                        onNearLastAvailableRow(lastAvailablePosition)
                    }
                }
            }
        }
    }



    /**
     * Returns the index of the first category with empty content. It returns 0 both when nothing
     * is empty and when category 0 is empty, so the scroll listener skips both cases.
     */
    private fun findFirstEmptyRow(): Int {
        categories.forEachIndexed { index, category ->
            if (category.content.isEmpty()) {
                return index
            }
        }
        return 0
    }

    /**
     * Rebinds only a fixed window of rows starting at newStart, not the whole list.
     */
    override fun onLoadingChanged(newStart: Int) {
        adapter?.notifyItemRangeChanged(newStart, VISIBLE_ROW_COUNT)
    }

    override fun showPosition(index: Int) {
        super<SplashView>.showPosition(index)
    }

    /**
     * Each call replaces the layout manager and the adapter, so the rows are rebuilt from the new
     * list.
     */
    override fun showSeries(categories: List<ContentItem>) {
        this.categories = categories
        findViewById<CustomRecyclerView>(ViewIds.rowList).layoutManager = VerticalLinearLayoutManager(context)
        adapter = CategoryRowAdapter(categories)
        val heightList: MutableList<Int> = ArrayList()
        val bottomMarginList: MutableList<Int> = ArrayList()
        // The first matching flag wins, in this order: downloaded, playable2, watched, locked,
        // then the default. A category that is both watched and locked gets the series sizes. The
        // two lists stay aligned with categories by index.
        for (category in categories) {
            if (category.downloaded) {
                heightList.add(resources.getDimension(dimen.live_row_height).toInt())
                bottomMarginList.add(resources.getDimension(dimen.live_row_bottom_margin).toInt())
            } else if (category.playable2) {
                // The featured row height is computed from the context instead of read from a
                // dimension resource.
                heightList.add(FeaturedLayout.getFeaturedItemHeight(context))
                bottomMarginList.add(resources.getDimension(dimen.featured_row_bottom_margin).toInt())
            } else if (category.watched) {
                heightList.add(resources.getDimension(dimen.series_row_height).toInt())
                bottomMarginList.add(resources.getDimension(dimen.series_row_bottom_margin).toInt())
            } else if (category.locked) {
                heightList.add(resources.getDimension(dimen.custom_row_height).toInt())
                bottomMarginList.add(resources.getDimension(dimen.custom_row_bottom_margin).toInt())
            } else {
                heightList.add(resources.getDimension(dimen.row_height).toInt())
                bottomMarginList.add(resources.getDimension(dimen.row_bottom_margin).toInt())
            }
        }
        adapter?.heights = heightList
        adapter?.margins = bottomMarginList
        // The adapter reports cell clicks, focus and paging events back to this view.
        adapter?.delegate = this
        findViewById<CustomRecyclerView>(ViewIds.rowList).adapter = adapter
        // Removing before adding keeps exactly one copy of the shared listener across repeated
        // showSeries calls.
        findViewById<CustomRecyclerView>(ViewIds.rowList).removeOnScrollListener(scrollListener)
        findViewById<CustomRecyclerView>(ViewIds.rowList).addOnScrollListener(scrollListener)
    }

    override fun onSeriesSelected(content: Show) {
        super<ContentActionListener>.onSeriesSelected(content)
    }

    /**
     * Click and focus handlers like this pass the event straight to the screen, which decides what
     * to open or load.
     */
    override fun onSeriesCellClicked(series: Show) {
        screen.onSeriesSelected(series)
    }

    override fun onMediaItemCellClicked(content: ContentItem2, index: Int) {
        screen.onContentSelected(content, index)
    }

    override fun onGuideCellClicked(guide: Shelf) {
        screen.onGuideSelected(guide)
    }

    override fun onMediaItemCellFocused(content: ContentItem2, index: Int) {
        screen.onContentFocused(content, index)
    }

    override fun onViewAllCellClicked(viewAll: ViewAllItem) {
        screen.onViewAllSelected(viewAll)
    }

    /**
     * Returns false when the screen has no authenticator.
     */
    override fun isAuthenticated(): Boolean {
        return screen.authenticator?.isAuthenticated ?: false
    }

    override fun setRequestedOrientation(orientation: Int) {
        super<OrientationRequester>.setRequestedOrientation(orientation)
    }

    override fun onMediaItemThumbnailClicked(mediaItem: ContentItem2) {
        super<ContentActionListener>.onMediaItemThumbnailClicked(mediaItem)
    }

    override fun onDownloadSelected(mediaItem: ContentItem2, viewItem: View) {
        super<ContentActionListener>.onDownloadSelected(mediaItem, viewItem)
    }

    override fun onDeleteDownload(
        mediaItem: ContentItem2,
        viewRow: View,
    ) {
        super<ContentActionListener>.onDeleteDownload(mediaItem, viewRow)
    }

    override fun toggleMediaDownloadButton(
        mediaItem: ContentItem2,
        viewRow: View,
        hideActions: Boolean,
    ) {
        super<ContentActionListener>.toggleMediaDownloadButton(mediaItem, viewRow, hideActions)
    }

    override fun showCancelDownloadDialog(
        mediaItem: ContentItem2,
        viewRow: View,
    ) {
        super<ContentActionListener>.showCancelDownloadDialog(mediaItem, viewRow)
    }

    override fun startListenDownloadMedia(
        mediaItem: ContentItem2,
        viewItem: View,
    ) {
        super<ContentActionListener>.startListenDownloadMedia(mediaItem, viewItem)
    }

    /**
     * Copies the live flag onto the first category whose id matches the selected content, then
     * rebinds every row. If no id matches, it only rebinds.
     */
    fun updateSelectedContent(selectedContent: ContentItem2) {
        categories.firstOrNull { it.id == selectedContent.id }?.live = selectedContent.live
        adapter?.notifyDataSetChanged()
    }

    override fun onCategoryCellClicked(category: ContentItem) {
        screen.onCategorySelected(category)
    }

    override fun onVideoItemCellClicked(content: ContentItem2, index: Int) {
        screen.onVideoSelected(content, index)
    }

    override fun onVideoItemCellFocused(content: ContentItem2, index: Int) {
        screen.onVideoFocused(content, index)
    }

    override fun onSeasonRowItemClicked(index: Int, season: String?) {
        super<ContentActionListener>.onSeasonRowItemClicked(index, season)
    }

    override fun onEpisodeThumbnailClicked(itemPos: Int, subPos: Int) {
        super<ContentActionListener>.onEpisodeThumbnailClicked(itemPos, subPos)
    }

    override fun onCategoryCellFocused(category: ContentItem, index: Int) {
        super<ContentActionListener>.onCategoryCellFocused(category, index)
    }

    override fun onSeriesCellFocused(series: Show, index: Int) {
        screen.onSeriesFocused(series, index)
    }

    override fun onContentSelected(content: ContentItem2) {
        super<ContentActionListener>.onContentSelected(content)
    }

    override fun onReplaceContentOverlay(mediaItem: ContentItem2) {
        super<ContentActionListener>.onReplaceContentOverlay(mediaItem)
    }

    override fun addUserAction(mediaItem: ContentItem2, sender: View) {
        super<ContentActionListener>.addUserAction(mediaItem, sender)
    }

    override fun removeUserAction(mediaItem: ContentItem2, sender: View) {
        super<ContentActionListener>.removeUserAction(mediaItem, sender)
    }

    override fun onUserActionAddSelected() {
        super<ContentActionListener>.onUserActionAddSelected()
    }

    override fun onUserActionRemoveSelected() {
        super<ContentActionListener>.onUserActionRemoveSelected()
    }

    override fun addFavorite(mediaItem: ContentItem2, viewItem: View) {
        super<ContentActionListener>.addFavorite(mediaItem, viewItem)
    }

    override fun removeFavorite(mediaItem: ContentItem2, viewItem: View) {
        super<ContentActionListener>.removeFavorite(mediaItem, viewItem)
    }

    override fun toggleFavoriteButton(mediaItem: ContentItem2, viewItem: View) {
        super<ContentActionListener>.toggleFavoriteButton(mediaItem, viewItem)
    }

    override fun onMenuKey(keyCode: Int, event: Int) {
        screen.onMenuKey(keyCode, event)
    }

    override fun watchTrailer() {
        super<ContentActionListener>.watchTrailer()
    }

    override fun updateForContext(context: Context) {
        super<OrientationRequester>.updateForContext(context)
    }

    fun isNoContentShown(): Boolean {
        // findViewById returns null if the container is not in the inflated layout, and then this
        // reports false.
        val container: LinearLayout? = findViewById(ViewIds.container_no_content)
        return container != null && container.visibility == View.VISIBLE
    }

    /**
     * Shows the container and the generic prompt. It does not remove an offline layout added
     * earlier by showOfflinePrompt.
     */
    fun showNoContent() {
        findViewById<LinearLayout>(ViewIds.container_no_content).visibility = View.VISIBLE
        findViewById<TextView>(ViewIds.no_content_prompt).visibility = View.VISIBLE
    }

    /**
     * Guards showOfflinePrompt so repeated calls do not add another offline layout to the
     * container.
     */
    private var offlinePromptShown = false

    /**
     * Hides the generic prompt and inflates the offline layout into the same container, once.
     */
    fun showOfflinePrompt() {
        findViewById<LinearLayout>(ViewIds.container_no_content).visibility = View.VISIBLE
        findViewById<TextView>(ViewIds.no_content_prompt).visibility = View.GONE
        if (!offlinePromptShown) {
            offlinePromptShown = true
            View.inflate(context, Layout.offline_prompt, findViewById<LinearLayout>(ViewIds.container_no_content))
        }
    }

    fun onReset() {
    }

    override fun onItemSelected(item: ContentItem2?) {
    }

    override fun onDismissScreenOverlay() {
        super<ContentActionListener>.onDismissScreenOverlay()
    }

    /**
     * Records the currently focused row, which is null when nothing in the list has focus, and
     * then asks the screen to load categories starting at lastPosition.
     */
    override fun onNearLastAvailableRow(lastPosition: Int) {
        findViewById<CustomRecyclerView>(ViewIds.rowList).focusedChild.also{ this.focusedChild = it}
        screen.onLoadContentAt(lastPosition)
    }

    /**
     * Paging inside a single row passes the row id along with the position to the screen.
     */
    override fun onNearLastAvailableItem(rowId: Int, lastPosition: Int) {
        screen.onLoadRowContentAt(rowId, lastPosition)
    }

    /**
     * Progress, loading, logo, focus-clearing and retry calls from SplashView go to that
     * interface's default implementations.
     */
    override fun showProgress(progress: Int) {
        super<SplashView>.showProgress(progress)
    }

    override fun hideLoading() {
        super<SplashView>.hideLoading()
    }

    override fun displayLogo(logoUrl: String) {
        super<SplashView>.displayLogo(logoUrl)
    }

    override fun clearScreenFocus() {
        super<SplashView>.clearScreenFocus()
    }

    override fun onFocus(position: Int) {
        super<ContentActionListener>.onFocus(position)
    }

    override fun onRetry() {
        super<SplashView>.onRetry()
    }

    /**
     * Add/remove button updates go to the ContentActionListener defaults, like the download and
     * favorite actions above.
     */
    override fun updateAddRemoveButton(series: Show) {
        super<ContentActionListener>.updateAddRemoveButton(series)
    }

    override fun toggleActionAddRemoveButton(mediaItem: ContentItem2, sender: View) {
        super<ContentActionListener>.toggleActionAddRemoveButton(mediaItem, sender)
    }
}
