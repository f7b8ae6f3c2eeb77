/*
 * Shows the subscriptions list. On subscribe it sets the title, forces creation of the lazy
 * presenter and attaches it to the view's subscriptionsView. The same presenter instance later
 * handles unsubscribes. Tapping a cell opens that channel's screen. An unsubscribe goes through a
 * confirmation dialog first.
 */
package tv.floatleft.flicore.ui.subscriptions

import android.content.Context
import androidx.annotation.Keep
import app.R
import app.base.AppResources
import app.video.model.Card
import app.video.model.ChannelContent
import app.video.model.ContentItem2 as MediaItem
import app.ui.base.BaseActivity
import app.ui.base.ScreenBase
import app.ui.mvp.base.notifyBoundValue
import app.ui.dialogs.displayDialog
import app.ui.dialogs.baseActivity
import app.ui.dialogs.baseApplication
import app.ui.overlay.createDialog
import app.subscriptions.view.SubscriptionsPresenter as SubscriptionsScreenView
import app.subscriptions.presenter.SubscriptionsPresenter
import tv.floatleft.flicore.ui.tubechannel.TubeChannelScreen

@Keep
class SubscriptionsScreen : ScreenBase<SubscriptionsScreenView>() {

    /**
     * Lazy, so the presenter is built on first use, once the screen has an activity. The
     * repository and social repository are passed as null when no base application is found.
     */
    private val subscriptionsPresenter by lazy {
        SubscriptionsPresenter(activity as BaseActivity, baseApplication?.session, baseApplication?.socialRepository)
    }

    fun onMediaItemCellClicked(content: MediaItem) {
        // The unchecked cast throws ClassCastException unless the clicked item is a
        // ChannelContent.
        navigator.goTo(TubeChannelScreen(content as ChannelContent))
    }

    override fun onSubscribe(context: Context?) {
        super.onSubscribe(context)

        baseActivity?.setTitle(activity.resources.getString(R.string.subscriptions))

        // Reading subscriptionsPresenter here creates the lazy instance, so it exists before
        // attachView below.
        notifyBoundValue(this, subscriptionsPresenter)
        subscriptionsPresenter.attachView(view.subscriptionsView)
    }

    fun unsubscribe(content: Card) {
        // Only the positive button reaches the presenter. The negative button is given text and no
        // action, so cancelling leaves the subscription untouched.
        displayDialog(createDialog(activity)
            .withTitle("")
            .withMessage(activity.resources.getString(AppResources.StringIds.remove_subscription_dialog_msg))
            .withPositiveButtonText(activity.resources.getString(AppResources.StringIds.unsubscribe_label))
            .withPositiveButtonAction {
                // The card goes to onItemSelected only when the user confirms.
                subscriptionsPresenter.onItemSelected(content)
            }
            .withNegativeButtonText(activity.resources.getString(AppResources.StringIds.cancel)))
    }

    /**
     * The context must not be null, because the !! assertion throws NullPointerException on a null
     * context.
     */
    override fun createView(context: Context?): SubscriptionsScreenView = SubscriptionsScreenView(context!!)
}
