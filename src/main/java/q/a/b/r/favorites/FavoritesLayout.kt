/*
 * Shows the favorites list in a vertical recycler view that is inflated from a layout. Each
 * setRows call builds a new FavoritesAdapter and wires it to the two injected listeners. The
 * presenter drives this view through RowListContract: it passes the full list after loading, and
 * an index after a removal so that only that row is updated.
 */
package q.a.b.r.favorites

import android.content.Context
import android.view.View
import android.widget.RelativeLayout
import app.R
import app.ui.actions.ContentActionListener
import app.ui.rows2.FavoritesAdapter
import app.ui.rowlist.contract.RowListContract
import q.a.b.r.favorites.presenter.FavoritesActions
import app.ui.favorites.listener.ItemActionListener
import app.video.model.ContentItem2
import tv.floatleft.flicore.ui.custom.adapters.VerticalLinearLayoutManager
import tv.floatleft.flicore.ui.custom.components.CustomRecyclerView

class FavoritesLayout(
    context: Context?,
    override var delegate: ContentActionListener,
    override var socialDelegate: ItemActionListener
) : RelativeLayout(context), RowListContract, ContentActionListener,
    ItemActionListener {
    override var presenter: FavoritesActions? = null

    init {
        View.inflate(context, R.layout.favorites_view, this)

        val customRowRecycler = findViewById<CustomRecyclerView>(R.id.favoritesList)
        customRowRecycler.layoutManager = VerticalLinearLayoutManager(this.context)
    }

    /**
     * A null list is passed straight to the adapter. Each call replaces the adapter instead of
     * updating the existing one.
     */
    override fun setRows(shelves: List<ContentItem2>?) {
        val favoritesAdapter = FavoritesAdapter(shelves).apply {
            listener = delegate
            unfavoriteListener = socialDelegate
        }
        val view = findViewById<CustomRecyclerView>(R.id.favoritesList)
        view.adapter = favoritesAdapter

        (findViewById<CustomRecyclerView>(R.id.favoritesList).adapter as FavoritesAdapter).notifyDataSetChanged()
    }

    /**
     * The caller removes the item from its own list first. This only signals a removal at that
     * position, and does nothing when no adapter is set.
     */
    override fun onNearLastAvailableRow2(row: Int) {
        findViewById<CustomRecyclerView>(R.id.favoritesList).adapter?.notifyItemRemoved(row)
    }
}
