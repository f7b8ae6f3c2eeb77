/*
 * Favorites screen view that hosts a FavoritesLayout and serves as its click and removal listener,
 * passing each clicked or removed item to the FavoritesScreen.
 */
package q.a.b.r.favorites

import android.content.Context
import app.ui.actions.ContentActionListener
import app.ui.favorites.listener.ItemActionListener
import app.video.model.ContentItem2
import com.wealthfront.magellan.BaseScreenView
import tv.floatleft.flicore.ui.favorites.FavoritesScreen

class FavoritesContainer(context: Context?) : BaseScreenView<FavoritesScreen>(context),
    ContentActionListener, ItemActionListener {
    
    /**
     * Passes this container twice, as both the content action listener and the item action
     * listener.
     */
    internal val favoritesView: FavoritesLayout = FavoritesLayout(context, this, this)

    init {
        addView(favoritesView)
    }

    override fun onMediaItemCellClicked(content: ContentItem2, position: Int) {
        val item = content
        screen.onMediaItemCellClicked(item)
    }

    override fun onItemRemoved(favorite: ContentItem2) {
        val item = favorite
        screen.removeFavorite(item)
    }
}
