/*
 * Declares what a channel view offers: it takes a list of channel items and a current page, and
 * exposes two listener properties that can be reassigned.
 */
package q.a.b.r.channel.contract

import app.video.model.ChannelContent
import app.ui.progress.PresenterView
import app.ui.actions.ContentActionListener
import app.ui.favorites.listener.ItemActionListener
import app.subscriptions.presenter.SubscriptionActions

interface TubeChannelContract : PresenterView<SubscriptionActions> {

    /**
     * Implementers receive click callbacks through this listener.
     */
    var delegate: ContentActionListener
    var socialDelegate: ItemActionListener


    fun setChannelItems(channelItems: List<ChannelContent>)

    fun setCurrentPage(page: Int)

}
