/*
 * Lists Card items in the user_channel_item layout through ContentListAdapter and adds an
 * unsubscribe action to each row. Every bind runs the base binding first, then sets the action's
 * click. The click builds a ChannelContent holding only the channel's id and its owner's id and
 * passes it to callback.
 */
package app.ui.rows2

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.ads.util.ViewInflater
import app.base.AppResources
import app.ui.favorites.listener.ItemActionListener
import app.video.model.Card
import app.video.model.ChannelContent
import app.video.model.ChannelOwner
import app.video.model.ContentItem2

class UserChannelAdapter (content: List<Card>) : ContentListAdapter(content, AppResources.Layout.user_channel_item) {

    var callback : ItemActionListener? = null

    inner class ChannelViewHolder (private val rowView: View) : ContentViewHolder(rowView) {
        override fun bind(item: Card, position: Int) {
            super.bind(item, position)
            rowView.findViewById<TextView>(AppResources.ViewIds.unsubscribe_action).setOnClickListener {
                (item as ChannelContent?)?.let { channel ->
                    val channelItem = ChannelContent(channelOwner = ChannelOwner(channel.channelOwner.id)).apply { id = channel.id }
                    // callback is nullable, so clicks made before it is set do nothing.
                    callback?.onItemSelected(channelItem)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelViewHolder {
        val view = ViewInflater.inflate(parent, layoutResId,false)
        return ChannelViewHolder(view)
    }
}
