/*
 * Wraps a channel layout in a screen view and serves as that layout's click listener. A clicked
 * item is passed on to the screen without its index.
 */
package q.a.b.r.channel.ui

import android.content.Context
import com.wealthfront.magellan.BaseScreenView
import tv.floatleft.flicore.ui.tubechannel.TubeChannelScreen
import app.video.model.ContentItem2 as PlaybackDetails
import app.ui.actions.ContentActionListener

class TubeChannelScreenView(context: Context?) : BaseScreenView<TubeChannelScreen>(context),
    ContentActionListener {

    // The other ContentActionListener callbacks keep the interface's default implementations.
    override fun onMediaItemCellClicked(content: PlaybackDetails, itemIndex: Int) {
        screen.onMediaItemCellClicked(content)
    }


    /**
     * Passing this as the delegate sends the layout's clicks back to the override above.
     */
    internal val channelView = TubeChannelLayout(context,this)

    init {

        addView(channelView)

    }
}
