/*
 * Loads a list of channel content from the media service and unsubscribes from a channel when its
 * card is selected. When the view attaches, the fetch runs off the main thread, the result is kept
 * in a list, and the list is handed to the view on completion. Selecting a card checks sign-in and
 * connectivity, then unsubscribes and drops the matching entry. The view is then told which
 * position was removed. The screen set through attach supplies navigation, dialogs and client
 * configuration.
 */
package app.subscriptions.presenter

import android.widget.Toast
import app.base.AppResources
import app.common.DeviceInfo
import app.data.GuideRepository
import q.a.b.r.channel.contract.TubeChannelContract
import app.ui.base.BaseActivity
import app.ui.dialogs.baseActivity
import app.ui.dialogs.baseApplication
import app.ui.dialogs.showNetworkError as showNetworkErrorDialog
import tv.floatleft.flicore.ui.account.AccountScreen
import app.ui.mvp.base.Binder
import app.ui.mvp.base.BasePresenter
import app.video.model.Card
import app.video.model.ChannelContent
import app.video.model.ContentItem2
import app.video.model.MediaService
import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import tv.floatleft.flicore.ui.subscriptions.SubscriptionsScreen

class SubscriptionsPresenter(
        private val activity: BaseActivity,
        private val channelSource : MediaService?,
        private val subscriptionApi :  GuideRepository?
): BasePresenter<TubeChannelContract, SubscriptionActions>(activity), SubscriptionActions, Binder<SubscriptionsScreen> {
    /**
     * Signed-out users are sent to the account screen; signed-in users without a network
     * connection get the error dialog instead of an unsubscribe attempt.
     */
    override fun onItemSelected(item: Card) {
        if(isAuthenticated()) {
            // A missing screen or activity makes this comparison false, so the error dialog path
            // runs.
            if (binding?.baseActivity?.let { DeviceInfo.isNetworkConnected(it) } == true) {
                // The card is cast to ContentItem2 here and later to ChannelContent when its list
                // entry is matched.
                unsubscribe(item as ContentItem2)
                return
            }
            binding?.showNetworkErrorDialog()

        }else {

            binding?.navigator?.goTo(AccountScreen())
        }
    }

    // Signed-in state comes from the application bound to the current screen
    private fun isAuthenticated(): Boolean {
        return binding?.baseApplication?.clientConfig?.isAuthenticated ?: false
    }

    /**
     * Replaced wholesale by each onNext during loading, then shrunk in place after successful
     * unsubscribes.
     */
    private var channels  = mutableListOf<ChannelContent>()
    private fun removeChannelFor(item : ContentItem2){
        // Entries are matched by owner id, so only the first entry with that owner is removed; no
        // match leaves both list and view untouched.
        channels.find { it.channelOwner.id == (item as ChannelContent).channelOwner.id }?.also {
            // The index is taken before removal so the view learns which row disappeared; removing
            // the third entry reports 2.
            channels.indexOf(it).let{
                channels.removeAt(it)
                view?.setCurrentPage(it)
            }
        }
    }
    private fun unsubscribe(item: ContentItem2) {
        // Work is subscribed on the io scheduler and callbacks run on the main thread, where the
        // toasts and view update must happen; with no repository nothing runs and no toast
        // appears.
        subscriptionApi?.unsubscribeChannel(item)?.observeOn(AndroidSchedulers.mainThread())?.subscribeOn(Schedulers.io())?.subscribe(object : Observer<Boolean> {
            override fun onCompleted() {
                Toast.makeText(context,AppResources.StringIds.unsubscribed_from_channel,Toast.LENGTH_SHORT).show()

                // The list changes only after the call completes; on error it is kept as is.
                removeChannelFor(item)
            }

            override fun onError(e: Throwable?) {
                Toast.makeText(context,AppResources.StringIds.unsubscribed_from_channel_error,Toast.LENGTH_SHORT).show()
            }

            override fun onNext(t: Boolean?) {

            }

        })
    }

    override fun onViewAttached(view: TubeChannelContract) {
        super.onViewAttached(view)
        activity.showLoading()
        channelSource?.getGenres()?.observeOn(AndroidSchedulers.mainThread())?.subscribeOn(Schedulers.io())?.subscribe(object : Observer<List<ChannelContent>> {
            override fun onCompleted() {
                activity.hideLoading()
                // Items reach the view only on completion, so a failed load gives the view no
                // items, and the last emitted list is the one shown.
                view.setChannelItems(channels)
            }

            override fun onError(e: Throwable?) {

                activity.hideLoading()
            }

            override fun onNext(t: List<ChannelContent>?) {
               t?.let {
                   // A null emission keeps the previous list.
                   channels  = it.toMutableList()
               }

            }

        })
    }


    /**
     * The screen comes from attach; until then binding is null and every step that depends on it
     * is skipped.
     */
    override val binding: SubscriptionsScreen?
        get() = screen

    override fun attach(screen: SubscriptionsScreen?) {
        this.screen = screen
    }

    private var screen: SubscriptionsScreen? = null
}
