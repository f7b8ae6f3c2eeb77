/*
 * Shows channel content in a vertical list and forwards cell events to the delegates it was built
 * with. The presenter supplies the items once they are loaded. It reports each removal by
 * position, which the adapter animates as a single removed row.
 */
package app.subscriptions.view

import android.content.Context
import android.view.View
import android.widget.RelativeLayout
import app.base.AppResources
import q.a.b.r.channel.contract.TubeChannelContract
import app.subscriptions.presenter.SubscriptionActions
import app.ui.actions.ContentActionListener
import app.ui.favorites.listener.ItemActionListener
import app.video.model.ChannelContent
import app.video.model.ContentItem2
import kotlinx.android.synthetic.main.subscriptions_view.view.*
import app.ui.rows2.UserChannelAdapter as SubscriptionListAdapter
import tv.floatleft.flicore.ui.custom.adapters.VerticalLinearLayoutManager

class SubscriptionsLayout(ctx: Context, override var delegate: ContentActionListener, override var socialDelegate: ItemActionListener) : RelativeLayout(ctx), TubeChannelContract, ContentActionListener, ItemActionListener {
    override var presenter: SubscriptionActions? = null


    init {
        // Inflating first makes the synthetic subscriptionsList reference usable on the next line.
        View.inflate(ctx, AppResources.Layout.subscriptions_view, this)
        subscriptionsList.layoutManager = VerticalLinearLayoutManager(context)

    }
    override fun setChannelItems(channels: List<ChannelContent>) {

        // A fresh adapter is built on every call and wired to both delegates before it is set on
        // the list.
        SubscriptionListAdapter(channels).run {
            listener = delegate
            callback = socialDelegate
            subscriptionsList.setAdapter(this)
            (subscriptionsList.adapter as SubscriptionListAdapter).notifyDataSetChanged()
        }

    }

    /**
     * The presenter calls this with the index of an entry it just removed, so only that row is
     * announced as removed instead of the whole list being reloaded.
     */
    override fun setCurrentPage(pos: Int) {
        subscriptionsList.adapter?.notifyItemRemoved(pos)
    }

    override fun onMediaItemCellClicked(content: ContentItem2, position: Int) {
        delegate.onMediaItemCellClicked(content, position)
    }
}
