/*
 * Shows the Google Play subscription list. On every show it builds a new
 * SubscriptionsPresenterImpl and sets ProviderState to the application's navigation state. It then
 * hands the presenter this screen and attaches it to the subscriptions view held by the
 * SubscriptionsScreenView that createView builds.
 */
package tv.floatleft.flicore.ui.iap.purchase.google

import android.content.Context
import androidx.annotation.Keep
import q.a.b.auth.ProviderState
import app.ui.dialogs.baseActivity
import app.ui.dialogs.baseApplication
import app.purchase.subscriptions.view.SubscriptionsScreenView
import app.purchase.subscriptions.presenter.SubscriptionsPresenterImpl
import com.wealthfront.magellan.Screen
import app.purchase.subscriptions.view.SubscriptionsView

@Keep
class PurchaseGooglePlaySubscriptionsScreen : Screen<SubscriptionsScreenView>() {

    override fun onShow(context: Context?) {
        // A presenter is made on each show, not kept between shows.
        val purchaseSubscriptionsPresenter = SubscriptionsPresenterImpl(baseActivity)
        val navigationState = baseApplication?.navigationState
        ProviderState.provider = navigationState
        purchaseSubscriptionsPresenter.screen = this
        val purchaseSubscriptionsView: SubscriptionsView = view.purchaseSubscriptionsView
        purchaseSubscriptionsPresenter.attachView(purchaseSubscriptionsView)
    }

    override fun createView(context: Context?): SubscriptionsScreenView {
        // The !! throws if a null context is passed in.
        return SubscriptionsScreenView(context!!)
    }
}
