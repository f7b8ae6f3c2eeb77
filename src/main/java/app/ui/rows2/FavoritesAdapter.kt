/*
 * Shows favorite cards with the favorites item layout and wires each row's unfavorite button to
 * unfavoriteListener after the base binding runs.
 */
package app.ui.rows2

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.ads.util.ViewInflater
import app.base.AppResources
import app.ui.favorites.listener.ItemActionListener
import app.video.model.Card
import app.video.model.ContentItem2

class FavoritesAdapter(data: List<Card>?) : ContentListAdapter(data, AppResources.Layout.favorites_item) {

  var unfavoriteListener: ItemActionListener? = null

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FavoriteViewHolder {
    val view = ViewInflater.inflate(parent, layoutResId, attach = false)
    return FavoriteViewHolder(view)
  }

  inner class FavoriteViewHolder(private val rootView: View) : ContentViewHolder(rootView) {
    override fun bind(item: Card, position: Int) {
      super.bind(item, position)
      val unfavoriteButton = rootView.findViewById<ImageView>(AppResources.ViewIds.unfavorite_action)
      unfavoriteButton.setOnClickListener {
        // The listener is looked up at click time, so setting it after rows are bound still takes
        // effect.
        unfavoriteListener?.onItemRemoved(item as ContentItem2)
      }
    }
  }
}
