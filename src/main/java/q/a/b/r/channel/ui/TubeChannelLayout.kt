/*
 * Shows one channel as a title and a vertical list of videos inside an inflated layout. The title
 * is the channel owner's name, and each call to showItems builds a new adapter over the given
 * items. Clicks reach the listener passed to the constructor by two paths. A cell click on this
 * layout is forwarded to it, and the adapter's listener is set to that same delegate when
 * showItems runs.
 */
package q.a.b.r.channel.ui

import android.content.Context
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import tv.floatleft.flicore.ui.custom.adapters.VerticalLinearLayoutManager
import tv.floatleft.flicore.ui.custom.components.CustomRecyclerView
import app.base.AppResources
import app.video.model.ChannelContent
import app.video.model.ContentItem2 as PlaybackDetails
import app.tubechannel.presenter.ContentHolder
import app.tubechannel.view.TubeChannelView
import app.ui.rows2.VerticalListAdapter as TubeChannelVideoListAdapter
import app.ui.actions.ContentActionListener

class TubeChannelLayout(context: Context?,delegate: ContentActionListener) : RelativeLayout(context),
    TubeChannelView, ContentActionListener {


    override var presenter: ContentHolder? = null
    override var delegate: ContentActionListener = delegate

   init{
       // Inflation has to come first, or the list lookup below finds no view.
       View.inflate(context, AppResources.Layout.tubechannel_view, this)
       findViewById<CustomRecyclerView>(AppResources.ViewIds.channelVideos).layoutManager = VerticalLinearLayoutManager(this.context)

   }

    override fun showContent(tubeChannel: ChannelContent?) {
        // If the channel or its owner is null, the title text is set to null and shows empty.
        findViewById<TextView>(AppResources.ViewIds.title).text = tubeChannel?.channelOwner?.name
    }



    // The other ContentActionListener callbacks keep the interface's default implementations.
    override fun onMediaItemCellClicked(content: PlaybackDetails, itemIndex: Int) {
        delegate.onMediaItemCellClicked(content, itemIndex)
    }

    override fun showItems(items: List<PlaybackDetails>?) {

        // A new adapter replaces the old one on every call, so earlier items are dropped.
        val channelAdapter = TubeChannelVideoListAdapter(items)
        // This copies the current delegate, so reassigning delegate later does not reach adapters
        // that are already built.
        channelAdapter.listener = delegate
        findViewById<CustomRecyclerView>(AppResources.ViewIds.channelVideos).adapter =
        channelAdapter

        (findViewById<RecyclerView>(AppResources.ViewIds.channelVideos).adapter as TubeChannelVideoListAdapter).notifyDataSetChanged()

    }

}
