/*
 * Shows categories as vertical rows in a recycler list and asks for more content while scrolling.
 * showItems stores the categories, builds a CategoryRowAdapter2 with per-row heights and bottom
 * margins, and registers the scroll listener. When the scroll state changes and the first visible
 * row is past the top, the listener passes the index of the first empty category to
 * onNearLastAvailableRow. onFocus records a column that is passed on with each content selection.
 */
package app.ui.rows

import android.annotation.SuppressLint
import android.content.Context
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import app.R
import app.base.AppResources
import app.common.FeaturedLayout
import app.config.getNavigationConfig
import app.home.overlay.HomeView
import app.ui.actions.ContentActionListener
import app.ui.rows2.CategoryRowAdapter2
import app.video.model.ContentItem
import app.video.model.ContentItem2
import app.video.model.Show
import tv.floatleft.flicore.ui.custom.adapters.VerticalLinearLayoutManager
import tv.floatleft.flicore.ui.custom.components.CustomRecyclerView

class RowGridView(ctx: Context) : HomeView(ctx), ContentActionListener {
    /**
     * Runs on each scroll state change; indexRow > 0 skips the list sitting at its top, and since
     * firstEmptyRow uses 0 for none, an empty first category never triggers a request.
     */
    private val scrollListener = object: RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            val firstChild = recyclerView.getChildAt(0)
            firstChild?.let { firstView ->
                val indexRow = recyclerView.getChildAdapterPosition(firstView)
	            val firstEmptyRow = firstEmptyRow
                // Example: with categories A and B filled and C empty, and the first visible child
                // at adapter position 1, firstEmptyRow is 2, so onNearLastAvailableRow(2) runs.
                if (indexRow > 0 && firstEmptyRow != 0) {
                    // Ask for more rows
                    onNearLastAvailableRow(firstEmptyRow)
                }
            }
        }
    }
    /**
     * Replaced with a new adapter on every showItems call.
     */
    private var rowAdapter: CategoryRowAdapter2? = null
    /**
     * Last column reported through onFocus; starts at 0 until a focus event arrives.
     */
    private var focusedColumn = 0
    /**
     * Read by firstEmptyRow, so it must be updated whenever the adapter gets new categories.
     */
    private var loadedCategories = emptyList<ContentItem>()
	// Index of the first category without content, or 0 when every category has content
	private val firstEmptyRow: Int
		get() {
			loadedCategories.forEachIndexed { index, category ->
				if (category.content.isEmpty()) return index
			}
			return 0
		}

    init {
        inflate(ctx, AppResources.Layout.grid_view, this)
	    updateForContext(ctx)

        // Reserves one navigation item height at the bottom when the bottom menu is visible;
        // otherwise the list reaches the bottom edge.
        val bottomMargin = if (getNavigationConfig().navigationMenu.isBottomMenuVisible) {
            ctx.resources.getDimension(AppResources.dimen.nav_menu_item_height).toInt()
        } else {
            0
        }
        // The cast requires the list's parent to be a RelativeLayout; assigning the params back
        // makes the new margin take effect.
        val rowListLayoutParams = (findViewById<CustomRecyclerView>(AppResources.ViewIds.rowListGrid).layoutParams as RelativeLayout.LayoutParams)
	    rowListLayoutParams.setMargins(0, 0, 0, bottomMargin)
	    findViewById<CustomRecyclerView>(AppResources.ViewIds.rowListGrid).layoutParams = rowListLayoutParams
    }

    override fun showItems(categories: List<ContentItem>) {
        // A fresh layout manager is set on each call.
        findViewById<CustomRecyclerView>(AppResources.ViewIds.rowListGrid).layoutManager =
                VerticalLinearLayoutManager(context)
	    this.loadedCategories = categories
        rowAdapter = CategoryRowAdapter2(categories)
        val heights = ArrayList<Int>()
        val bottoms = ArrayList<Int>()
        // Both lists are filled in category order, so entry i belongs to row i; playable2 rows get
        // the featured height and margin, others wrap content.
        for (category in categories) {
            if (category.playable2) {
                heights.add(FeaturedLayout.getFeaturedItemHeight(context))
                bottoms.add(resources.getDimension(AppResources.dimen.featured_row_bottom_margin).toInt())
            } else {
                heights.add(ViewGroup.LayoutParams.WRAP_CONTENT)
                bottoms.add(resources.getDimension(AppResources.dimen.row_bottom_margin).toInt())
            }
        }
	    rowAdapter?.heights = heights
	    rowAdapter?.bottomMargins = bottoms
	    rowAdapter?.delegate = this
	    findViewById<CustomRecyclerView>(AppResources.ViewIds.rowListGrid).adapter = rowAdapter
	    // Removing before adding keeps a single registration when showItems runs repeatedly.
	    findViewById<CustomRecyclerView>(R.id.rowListGrid).removeOnScrollListener(scrollListener)
	    findViewById<CustomRecyclerView>(R.id.rowListGrid).addOnScrollListener(scrollListener)
    }

    @SuppressLint("SetTextI18n")
    override fun onFocus(column: Int) {
        focusedColumn = column
    }

    override fun onContentSelected(content: ContentItem2) {
        // Passes the last focused column along with the selected content.
        screen.onContentSelected(content, focusedColumn)
    }

    override fun onSeriesSelected(content: Show) {
        screen.onSeriesSelected(content)
    }
}
