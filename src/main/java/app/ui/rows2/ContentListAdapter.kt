/*
 * RecyclerView adapter that inflates one item layout per row and binds each Card to it. Each
 * holder fills the title, subtitle, label and thumbnail and routes taps to the shared listener by
 * the card's type.
 */
package app.ui.rows2

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ads.util.ViewInflater
import app.ads.util.loadThumbnail
import app.R
import app.base.AppResources
import app.ui.actions.ContentActionListener
import app.video.model.Card
import app.video.model.ContentItem2
import app.video.model.Show

open class ContentListAdapter(
    val items: List<Card>?,
    val layoutResId: Int = AppResources.Layout.vertical_item) : RecyclerView.Adapter<ContentListAdapter.ContentViewHolder>() {

    var listener: ContentActionListener? = null

    override fun getItemCount(): Int {
        // A null list counts as zero items rather than failing.
        return items?.size ?: 0
    }

    override fun onBindViewHolder(holder: ContentViewHolder, position: Int) {
        items?.get(position)?.also {
            holder.bind(it, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContentViewHolder {
        return ContentViewHolder(ViewInflater.inflate(parent,
                layoutResId,
                false))
    }

    open inner class ContentViewHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {

        open fun bind(item: Card, position: Int) {
            val mediaItem = item as? ContentItem2

            // A ContentItem2 is matched first; a Show gets the series callback, and any other card
            // gets no new click listener.
            when {
                mediaItem != null ->
                    rootView.setOnClickListener {
                        // The position is captured at bind time, so the callback receives the
                        // index the cell had when it was bound.
                        listener?.onMediaItemCellClicked(mediaItem, position)
                    }

                item is Show ->
                    rootView.setOnClickListener {
                        listener?.onSeriesCellClicked(item)
                    }
            }

            rootView.findViewById<TextView>(AppResources.ViewIds.title)?.let {
                it.text = item.title
            }

            // Only media items carry a subtitle; other cards clear it
            rootView.findViewById<TextView>(AppResources.ViewIds.subtitle)?.let {
                it.text = mediaItem?.subtitle
            }

            rootView.findViewById<TextView>(AppResources.ViewIds.additional_details_text)?.let {
                it.text = item.shortLabel
            }


            rootView.findViewById<ImageView>(R.id.thumbnail).loadThumbnail(item)
        }
    }
}
