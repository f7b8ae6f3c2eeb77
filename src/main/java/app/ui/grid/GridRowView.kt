/*
 * Home-screen view that shows content categories as a vertical list of rows in a
 * CustomRecyclerView. showItems stores the categories, builds per-row heights and bottom margins
 * from the grid format and each category's flags, and installs the matching adapter with this view
 * as its delegate. A scroll listener, re-attached on each showItems, calls onNearLastAvailableRow
 * on scroll state changes when the top row is past position 0 and an empty category exists. Views
 * are looked up through findCachedView, which memoizes findViewById results until clearViewCache.
 */
package app.ui.grid

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.R
import app.common.FeaturedLayout
import app.config.StillWatchingFormat
import app.config.getNavigationConfig
import app.config.getGridConfig
import app.home.overlay.HomeView
import app.ui.actions.ContentActionListener
import app.ui.rows2.CategoryRowAdapter
import app.ui.rows2.CategoryRowAdapter2
import app.video.model.ContentItem
import app.video.model.ContentItem2
import app.video.model.Show
import tv.floatleft.flicore.ui.custom.adapters.VerticalLinearLayoutManager
import tv.floatleft.flicore.ui.custom.components.CustomRecyclerView
import tv.floatleft.flicore.ui.home.HomeScreen

class GridRowView(context: Context)
    : HomeView(context), ContentActionListener {

    /**
     * Last row index reported through onFocus; it is passed to the screen with every content
     * selection.
     */
    var focusedIndex = 0
    /**
     * Created lazily by findCachedView and only emptied, never reset to null, by clearViewCache.
     */
    private var viewCache: HashMap<Int, View?>? = null
    private val scrollListener: RecyclerView.OnScrollListener
     /**
      * Categories from the latest showItems; findFirstEmptyRowIndex scans them to decide when to
      * request more rows.
      */
     private var loadedCategories: List<ContentItem> = listOf()


    init {

        // Must run before the lookups below, which find the row list inside the inflated layout.
        View.inflate(context, R.layout.grid_view, this)

        updateForContext(context)

        // Bottom margin is one nav menu item's height when the bottom menu is visible, else 0.
        val bottomMargin = if(getNavigationConfig().navigationMenu.isBottomMenuVisible) {
            context.resources.
                    getDimension(R.dimen.nav_menu_item_height).toInt()
        } else {
            0
        }

        val params =
                (findCachedView(R.id.rowListGrid) as CustomRecyclerView)
                        .layoutParams as RelativeLayout.LayoutParams

        // Only the bottom margin is kept; the left, top and right margins are set to 0.
        params.setMargins(0, 0, 0, bottomMargin )

        // Reassigning layoutParams makes the view apply the changed margin.
        findCachedView(R.id.rowListGrid)
                .layoutParams = params


        scrollListener = object : RecyclerView.OnScrollListener() {

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                // The first attached child is the topmost row on screen; with no children, the
                // check is skipped.
                recyclerView.getChildAt(0)?.let {

                    val pos = recyclerView.getChildAdapterPosition(it)
                    val lastAvaliableRow = findFirstEmptyRowIndex()

                    // Example: categories with content, with content, empty gives index 2, so once
                    // the top row is past position 0, onNearLastAvailableRow(2) is called. A
                    // result of 0 means no empty row or an empty first row, and both cases are
                    // skipped.
                    if(pos > 0 && lastAvaliableRow != 0) {
                        onNearLastAvailableRow(lastAvaliableRow)
                    }
                }
            }
        }
    }

    /**
     * Index of the first category without content, or 0 if there is none.
     */
    private fun findFirstEmptyRowIndex(): Int {

        // Returns at the first empty category, so later empty ones are not considered.
        loadedCategories.forEachIndexed { x, c ->
            if(c.content.isEmpty())
            {
                return x
            }
        }

        return 0
    }

    /**
     * Sets the grid wording on the screen's no-content prompt; the casts throw ClassCastException
     * if screen is not a HomeScreen or its view is not a HomeView.
     */
    override fun clearLogo() {
        with(screen as HomeScreen) {
            ((view as HomeView).findCachedView(R.id.no_content_prompt) as TextView)
                    .setText(this@GridRowView.resources.getString(R.string.no_content_prompt_grid))
        }
    }

    override fun showItems(categories: List<ContentItem>) {

        // Stored before the adapter is built, so the scroll listener checks the same list that is
        // shown.
        loadedCategories = categories
        (findCachedView(R.id.rowListGrid) as CustomRecyclerView)?.apply {
            // A new layout manager replaces the old one on every call.
            layoutManager =
                    VerticalLinearLayoutManager(this@GridRowView.context)
        }

        // These are parallel lists with one entry per category, in category order.
        val heights = arrayListOf<Int>()
        val margins = arrayListOf<Int>()

        when(getGridConfig().format()) {
            // Flags are checked in the order downloaded, playable2, watched, locked, and the first
            // true one picks the size; for example, a category that is both downloaded and watched
            // gets the live row size.
            StillWatchingFormat.Final -> {
                categories.forEach {
                    if(it.downloaded) {
                        heights.add(resources.getDimension(R.dimen.live_row_height).toInt())
                        margins.add(resources.getDimension(R.dimen.live_row_bottom_margin).toInt())

                    } else if(it.playable2) {
                        // Featured height is computed from the context rather than read from a
                        // fixed dimension.
                        heights.add(FeaturedLayout.getFeaturedItemHeight(context))
                        margins.add(resources.getDimension(R.dimen.featured_row_bottom_margin).toInt())

                    } else if(it.watched) {
                        heights.add(resources.getDimension(R.dimen.series_row_height).toInt())
                        margins.add(resources.getDimension(R.dimen.series_row_bottom_margin).toInt())
                    } else {
                        if (it.locked) {
                            heights.add(resources.getDimension(R.dimen.custom_row_height).toInt())
                            margins.add(resources.getDimension(R.dimen.custom_row_bottom_margin).toInt())
                        } else {
                            heights.add(resources.getDimension(R.dimen.row_height).toInt())
                            margins.add(resources.getDimension(R.dimen.row_bottom_margin).toInt())
                        }
                    }
                }

                // The Final format uses CategoryRowAdapter2, which takes its margins through
                // bottomMargins.
                val adapter = CategoryRowAdapter2(categories)
                adapter.heights = heights
                adapter.bottomMargins = margins
                adapter.delegate = this

                (findCachedView(R.id.rowListGrid) as CustomRecyclerView)?.adapter = adapter
            }
            // The Original format distinguishes only featured (playable2) rows from standard rows.
            StillWatchingFormat.Original -> {
                categories.forEach {
                    if (it.playable2) {
                        heights.add(FeaturedLayout.getFeaturedItemHeight(context))
                        margins.add(resources.getDimension(R.dimen.featured_row_bottom_margin).toInt())
                    } else {
                        heights.add(resources.getDimension(R.dimen.row_height).toInt())
                        margins.add(resources.getDimension(R.dimen.row_bottom_margin).toInt())
                    }
                }

                val adapter = CategoryRowAdapter(categories)
                adapter.heights = heights
                adapter.margins = margins
                adapter.delegate = this

                (findCachedView(R.id.rowListGrid) as CustomRecyclerView)?.adapter = adapter
            }
        }

        (findCachedView(R.id.rowListGrid) as CustomRecyclerView)?.removeOnScrollListener(scrollListener)
        (findCachedView(R.id.rowListGrid) as CustomRecyclerView)?.addOnScrollListener(scrollListener)
    }

    /**
     * Forwards the selection together with the index of the last focused row.
     */
    override fun onContentSelected(content: ContentItem2) {
       screen.onContentSelected(content, focusedIndex)
    }

    override fun clearViewCache() {
        viewCache?.clear()
    }

    @SuppressLint("SetTextI18n")
    override fun onFocus(index: Int) {
        // Only records the index; nothing is redrawn here.
        focusedIndex = index
    }

    override fun onSeriesSelected(content: Show) {
         screen.onSeriesSelected(content)
    }

    /**
     * Creates the cache on first use, then returns the cached view or looks it up and stores it; a
     * stored null is looked up again on the next call.
     */
    override fun findCachedView(id: Int) = viewCache.let {
        it ?: HashMap<Int, View?>().also { c -> viewCache = c }
    }.let {
        it[id] ?: findViewById<View>(id).also { v ->
            it[id] = v
        }
    }
}
