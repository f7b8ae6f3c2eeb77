package app.ui.rows2

import androidx.recyclerview.widget.GridLayoutManager
import app.R
import app.video.model.ContentItem
import tv.floatleft.flicore.ui.custom.components.CustomRecyclerView

/**
 * The category rows of the grid screens and of search results: CategoryRowAdapter's rows, with
 * their bottom margins under the name these callers use. With columns above 0 each content row
 * lays its items out in a grid of that many columns.
 */
open class CategoryRowAdapter2(categories: List<ContentItem>) : CategoryRowAdapter(categories) {

    var bottomMargins: List<Int>
        get() = margins
        set(value) {
            margins = value
        }

    var columns: Int = 0

    override fun onBindViewHolder(holder: RowViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        if (columns > 0 && !categories[position].playable2) {
            holder.itemView.findViewById<CustomRecyclerView>(R.id.rowContent)?.layoutManager =
                    GridLayoutManager(holder.itemView.context, columns)
        }
    }

    companion object {
        /**
         * Set by the grid screens when they show (locked on the second grid, unlocked elsewhere).
         */
        var isFocusLocked: Boolean = false
    }
}
