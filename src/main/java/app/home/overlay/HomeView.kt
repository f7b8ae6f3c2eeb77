/*
 * Hosts the home screen's vertical list of category rows and passes user actions on those rows to
 * the HomeScreen it is bound to. showItems stores the categories and builds a CategoryRowAdapter
 * with a height and bottom margin for each row. It also registers a scroll listener that asks the
 * screen to load the first empty category once the list has scrolled past its top row.
 * refreshRowRange then redraws a batch of rows after that content arrives. The no-content area
 * switches between the signed-out, empty and offline states, and cell click, focus and paging
 * callbacks go straight to the screen.
 */
package app.home.overlay

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.R
import app.common.DeviceInfo
import app.common.FeaturedLayout
import app.config.getNavigationConfig
import app.ui.actions.ContentActionListener
import app.ui.dialogs.authenticator
import app.ui.logo.LogoView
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
import tv.floatleft.flicore.ui.home.HomeScreen

open class HomeView(ctx: Context) : BaseScreenView<HomeScreen>(ctx), LogoView, ContentActionListener, OrientationRequester {

    /**
     * Resolved on first use; it is null when the context does not implement OrientationDelegate.
     */
    private val orientationDelegate by lazy {
        ctx as? OrientationDelegate
    }

    override val orientationRequestDelegate: OrientationDelegate?
        get() = orientationDelegate

    private var adapter: CategoryRowAdapter? = null
    private var lastOrientation: Int? = null
    private var categories = listOf<ContentItem>()

    var selectedFeaturedPosition: Int? = null

    private var focusedRow: View? = null

    fun onContentCleared(content: ContentItem2?) {
    }

    var dialog: OverlayDialog? = null

    /**
     * Runs on every scroll-state change, including when scrolling stops. Once the top visible
     * child sits past adapter position 0 and a category still has no content, the screen is asked
     * to load that category.
     */
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)

            // Always get the first item in the recyclerview
            val topItem = recyclerView.getChildAt(0)
            if (topItem != null) {
                // Get the adapter position of that top item
                val topPos = recyclerView.getChildAdapterPosition(topItem)
                val firstEmptyRow = findFirstEmptyRowIndex()
                // A first empty row at index 0 cannot be told apart from "no empty row", so it
                // never triggers a load from here.
                if (topPos > 0 && firstEmptyRow != 0) {
                    this@HomeView.onNearLastAvailableRow(firstEmptyRow)
                }
            }
        }
    }

    // Index of the first category without content, or 0 when every category has content
    private fun findFirstEmptyRowIndex() = categories.indexOfFirst {
        it.content.isEmpty()
    }.takeIf {
        it != -1
    } ?: 0

    init {
        // The context must be an Activity: the cast throws otherwise, and the toolbar is looked up
        // in that Activity's window.
        inflate(context, R.layout.home_view, this)
        (context as Activity).findViewById<Toolbar>(R.id.toolbar)?.setBackgroundResource(R.drawable.toolbar_background)
        updateForContext(ctx)

        // Reserves space under the row list for the bottom navigation menu, so the last row is not
        // hidden behind it.
        val bottomMargin = if (getNavigationConfig().navigationMenu.isBottomMenuVisible)
            ctx.resources.getDimension(R.dimen.nav_menu_item_height)
                .toInt()
        else
            0
        val lp = getRowList().layoutParams as LinearLayout.LayoutParams
        lp.setMargins(0, 0, 0, bottomMargin);
        getRowList().layoutParams = lp
    }

    /**
     * Redraws ROW_BATCH_SIZE rows from startRow on. For example, startRow 10 refreshes rows 10
     * through 14.
     */
    fun refreshRowRange(startRow: Int) {
        adapter?.notifyItemRangeChanged(startRow, ROW_BATCH_SIZE)
    }

    private fun getRowList(): CustomRecyclerView {
        return findViewById(R.id.rowList)
    }

    /**
     * Records the focused row and then hands loading of the given row index to the screen.
     */
    override fun onNearLastAvailableRow(row: Int) {
        focusedRow = getRowList().focusedChild
        screen.onLoadContentAt(row)
    }

    fun isNoContentVisible() =
        findViewById<LinearLayout>(R.id.container_no_content)?.visibility == View.VISIBLE

    /**
     * Copies the live flag onto the category whose id matches. The whole list is redrawn even when
     * no id matches.
     */
    fun selectContent(selectedContent: ContentItem2) {
        categories.firstOrNull { it.id == selectedContent.id }?.live = selectedContent.live
        adapter?.notifyDataSetChanged()
    }

    fun showNoContent() {
        findViewById<LinearLayout>(R.id.container_no_content).visibility = View.VISIBLE
        findViewById<TextView>(R.id.no_content_prompt).visibility = View.VISIBLE
    }

    private var offlinePromptShown = false

    /**
     * Shows the no-content area without the generic prompt. The offline prompt layout is added to
     * that area only on the first call, so repeated calls do not stack copies.
     */
    fun showOfflineContent() {
        findViewById<LinearLayout>(R.id.container_no_content).visibility = View.VISIBLE
        findViewById<TextView>(R.id.no_content_prompt).visibility = View.GONE
        if (!offlinePromptShown) {
            offlinePromptShown = true
            View.inflate(context, R.layout.offline_prompt, findViewById(R.id.container_no_content))
        }
    }

    override fun isAuthenticated(): Boolean {
        // Reports not authenticated when the screen has no authenticator.
        val delegate = screen.authenticator
        return delegate != null && delegate.isAuthenticated
    }

    /**
     * Each call replaces the stored categories, layout manager and adapter, so earlier row state
     * is discarded.
     */
    override fun showItems(categories: List<ContentItem>) {
        this.categories = categories

        getRowList().layoutManager = VerticalLinearLayoutManager(context)

        adapter = CategoryRowAdapter(categories)

        // Apply the correct heights and bottom margins
        val heights: MutableList<Int> = ArrayList()
        val bottomMargins: MutableList<Int> = ArrayList()
        // Builds heights and bottomMargins index-aligned with categories, one entry per row. The
        // checks run in order, so a row that is both downloaded and locked gets the live
        // dimensions. A row matching none of the checks gets the default row dimensions.
        for (contentItem in categories) {
            if (contentItem.downloaded) {
                heights.add(resources.getDimension(R.dimen.live_row_height).toInt())
                bottomMargins.add(
                    resources.getDimension(R.dimen.live_row_bottom_margin).toInt()
                )
                continue
            }

            if (contentItem.playable2) {
                heights.add(FeaturedLayout.getFeaturedItemHeight(context))
                bottomMargins.add(
                    resources.getDimension(R.dimen.featured_row_bottom_margin).toInt()
                )
                continue
            }

            if (contentItem.watched) {
                heights.add(resources.getDimension(R.dimen.series_row_height).toInt())
                bottomMargins.add(
                    resources.getDimension(R.dimen.series_row_bottom_margin).toInt()
                )
                continue
            }

            if (contentItem.locked) {
                heights.add(resources.getDimension(R.dimen.custom_row_height).toInt())
                bottomMargins.add(
                    resources.getDimension(R.dimen.custom_row_bottom_margin).toInt()
                )
                continue
            }

            heights.add(resources.getDimension(R.dimen.row_height).toInt())
            bottomMargins.add(
                resources.getDimension(R.dimen.row_bottom_margin).toInt()
            )
        }
        adapter?.apply {
            this.heights = heights
            margins = bottomMargins
            delegate = this@HomeView
        }
        getRowList().adapter = adapter

        // Removing the listener first keeps repeated showItems calls from registering it more than
        // once.
        getRowList().removeOnScrollListener(scrollListener)
        getRowList().addOnScrollListener(scrollListener)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Only tablets reload, and only when the orientation differs from the last one seen.
        // Because lastOrientation starts as null, the first configuration change on a tablet
        // always triggers a full reload.
        if (DeviceInfo.isTablet(context)) {
            if (newConfig?.orientation != lastOrientation) {
                screen.privateDisplayAllCategoriesContent()
                lastOrientation = newConfig?.orientation
            }
        }
    }

    override fun onViewAllCellClicked(viewAll: ViewAllItem) =
        screen.onViewAllSelected(viewAll)

    override fun onMediaItemCellClicked(content: ContentItem2, position: Int) =
        screen.onContentSelected(content, position)

    override fun onMediaItemCellFocused(content: ContentItem2, position: Int) =
        screen.onContentFocused(content, position)

    override fun onGuideCellClicked(guide: Shelf) =
        screen.onGuideSelected(guide)

    override fun onSeriesCellFocused(series: Show, position: Int) =
        screen.onSeriesFocused(series, position)

    override fun onSeriesCellClicked(series: Show) =
        screen.onSeriesSelected(series)

    override fun onVideoItemCellClicked(content: ContentItem2, position: Int) =
        screen.onVideoSelected(content, position)

    override fun onVideoItemCellFocused(content: ContentItem2, position: Int) =
        screen.onVideoFocused(content, position)

    override fun onCategoryCellClicked(category: ContentItem) =
        screen.onCategorySelected(category)

    override fun onNearLastAvailableItem(rowPosition: Int, itemCount: Int) =
        screen.onLoadRowContentAt(rowPosition, itemCount)

    /**
     * The default performs a plain id lookup on every call, and clearViewCache does nothing.
     * Subclasses can override both together.
     */
    open fun findCachedView(id: Int): View? = findViewById(id)

    /**
     * Applies the view's look (the theme background, the prompt text); called by the screens once
     * their rows are requested.
     */
    fun setup() = clearLogo()

    fun showContent() {
        getRowList().visibility = View.VISIBLE
    }

    // The user-media states: a signed-out prompt and an empty list, both in the no-content area.
    fun showUnauthenticated() {
        showNoContent()
        findViewById<TextView>(R.id.no_content_prompt).setText(R.string.user_media_signed_out)
    }

    fun showEmptyState() {
        showNoContent()
        findViewById<TextView>(R.id.no_content_prompt).setText(R.string.user_media_empty)
    }

    open fun clearViewCache() {}

    companion object {
        /**
         * Number of rows that refreshRowRange notifies in one call.
         */
        const val ROW_BATCH_SIZE = 5
    }
}
