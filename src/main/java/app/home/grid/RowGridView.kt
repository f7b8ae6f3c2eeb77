/*
 * Shows the home screen's content categories as vertically stacked rows in a RecyclerView, giving
 * featured (playable2) rows a fixed height and larger bottom margin. Init inflates the layout and
 * leaves room at the bottom for the navigation menu when it is shown. Each showItems call builds a
 * fresh adapter with per-row sizes and sets this view as its delegate. The adapter reports focus
 * and selection back here, and those calls are forwarded to getScreen() with the last focused row.
 * A scroll listener finds the first category with no loaded content and reports its index through
 * onNearLastAvailableRow.
 */
package app.home.grid

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import app.base.AppResources
import app.common.FeaturedLayout
import app.config.navigationConfig
import app.home.overlay.HomeView
import app.ui.actions.ContentActionListener
import app.ui.rows2.CategoryRowAdapter2
import app.video.model.ContentItem
import app.video.model.ContentItem2
import app.video.model.Show
import kotlinx.android.synthetic.main.grid_view.view.rowListGrid
import tv.floatleft.flicore.ui.custom.adapters.VerticalLinearLayoutManager

class RowGridView(ctx: Context) :
        HomeView(ctx),
        ContentActionListener {
    private var categories: List<ContentItem> = emptyList()
    /**
     * Updated by onFocus and sent with every content selection; stays 0 until the adapter reports
     * focus.
     */
    private var focusedIndex = 0
    private var adapter: CategoryRowAdapter2? = null

    init {

        View.inflate(ctx, AppResources.Layout.grid_view, this)
        updateForContext(ctx)

        // The bottom margin equals one nav menu item height when the bottom menu is visible, so
        // the grid ends above that menu.
        val navPadding = if (navigationConfig.navigationMenu.isBottomMenuVisible) {
            ctx.resources.getDimension(AppResources.dimen.nav_menu_item_height).toInt()
        } else {
            0
        }
        val lp = rowListGrid.layoutParams
        (lp as RelativeLayout.LayoutParams).setMargins(0, 0, 0, navPadding)
        rowListGrid.layoutParams = lp
    }

    private val scrollListener =
            object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)

                    // Child 0 is the topmost attached row. A position above 0 means the list has
                    // scrolled past the first row, and it also rules out NO_POSITION (-1).
                    // Example: rows 0 to 2 have content, row 3 is empty, and row 1 is at the top,
                    // so rvpos is 1, idx is 3 and onNearLastAvailableRow(3) runs. This can fire
                    // again on each scroll state change for the same index.
                    val childAt: View? = recyclerView.getChildAt(0)
                    if (childAt != null) {
                        val rvpos: Int = recyclerView.getChildAdapterPosition(childAt)
                        val idx: Int = findFirstEmptyRowIndex()
                        if (rvpos > 0 && idx != 0) {
                            onNearLastAvailableRow(idx)
                        }
                    }
                }
            }

    override fun showItems(categories: List<ContentItem>) {
        this.categories = categories
        // Every call replaces both the layout manager and the adapter, so no earlier row state
        // carries over.
        rowListGrid.layoutManager =
                VerticalLinearLayoutManager(context)

        adapter = CategoryRowAdapter2(categories)
        // Holds one entry per category, in category order. WRAP_CONTENT lets non-featured rows
        // size to their content.
        val heights: List<Int> =
                arrayListOf<Int>()
                        .apply {
                            for (category in categories) {
                                if (category.playable2) {
                                    add(FeaturedLayout.getFeaturedItemHeight(context))
                                } else {
                                    add(ViewGroup.LayoutParams.WRAP_CONTENT)
                                }
                            }
                        }
        val bottomMargins: List<Int> =
                arrayListOf<Int>()
                        .apply {
                            for (category in categories) {
                                if (category.playable2) {
                                    add(resources.getDimension(AppResources.dimen.featured_row_bottom_margin).toInt())
                                } else {
                                    add(resources.getDimension(AppResources.dimen.row_bottom_margin).toInt())
                                }
                            }
                        }
        adapter?.heights = heights
        adapter?.bottomMargins = bottomMargins
        adapter?.delegate = this

        rowListGrid.adapter = adapter
        // Removing before adding keeps repeated showItems calls from registering the same listener
        // more than once.
        rowListGrid.removeOnScrollListener(scrollListener)
        rowListGrid.addOnScrollListener(scrollListener)
    }

    override fun onContentSelected(content: ContentItem2) {
        // Sends the row last reported by onFocus, which may not be the row the content came from
        // if focus events are missed.
        getScreen().onContentSelected(content, focusedIndex)
    }

    override fun onFocus(index: Int) {
        focusedIndex = index
    }

    override fun onSeriesSelected(content: Show) {
        getScreen().onSeriesSelected(content)
    }

    // Index of the first category without loaded content, or 0 if there is none.
    private fun findFirstEmptyRowIndex(): Int {
        // A return of 0 means both "row 0 is empty" and "no row is empty", so the scroll listener
        // ignores both cases.
        categories.forEachIndexed { index, contentItem ->
            if (contentItem.content.isEmpty()) {
                return index
            }
        }
        return 0
    }

}
