/*
 * Hosts a subscriptions layout inside a screen view and acts as both of its listeners, turning an
 * item selection into an unsubscribe and a cell click into the screen's click handling.
 */
package app.subscriptions.view

import android.content.Context
import app.ui.favorites.listener.ItemActionListener
import app.ui.actions.ContentActionListener
import app.video.model.ContentItem2 as PlaybackDetails
import com.wealthfront.magellan.BaseScreenView
import tv.floatleft.flicore.ui.subscriptions.SubscriptionsScreen

class SubscriptionsPresenter(ctx: Context) : BaseScreenView<SubscriptionsScreen>(ctx) , ContentActionListener, ItemActionListener {

    /**
     * Passing this twice routes both kinds of callback back to the overrides below; the click
     * index is dropped on the way to the screen.
     */
    internal val subscriptionsView = SubscriptionsLayout(ctx, this, this)

    init {
        addView(subscriptionsView)
    }

    override fun onItemSelected(item: PlaybackDetails) {
        screen.unsubscribe(item)
    }

    override fun onMediaItemCellClicked(content: PlaybackDetails, index: Int) {
        screen.onMediaItemCellClicked(content)
    }
}
