/*
 * Shows the Amazon store subscription list. On every show it builds a new
 * AmazonSubscriptionPresenter and points ProviderState at the application's navigation state. It
 * then gives the presenter this screen and attaches it to the product view inside the container
 * that createView builds.
 */
package tv.floatleft.flicore.ui.iap.purchase.amazon

import android.content.Context
import androidx.annotation.Keep
import q.a.b.auth.ProviderState
import app.ui.dialogs.baseActivity
import app.ui.dialogs.baseApplication
import app.purchase.amazon.PurchaseSubscriptionsContainer
import app.amazon.purchase.AmazonSubscriptionPresenter
import com.wealthfront.magellan.Screen
import app.purchase.amazon.AmazonStoreProductsView

@Keep
class PurchaseAmazonStoreSubscriptionsScreen : Screen<PurchaseSubscriptionsContainer>() {

    override fun onShow(context: Context?) {
        // A new presenter is made on every show, so nothing held by an earlier presenter instance
        // is reused.
        val purchaseAmazonSubscriptionsPresenter = AmazonSubscriptionPresenter(baseActivity)
        val navigationState = baseApplication?.navigationState
        ProviderState.provider = navigationState
        purchaseAmazonSubscriptionsPresenter.screen = this
        val purchaseSubscriptionsView: AmazonStoreProductsView = view.purchaseSubscriptionsView
        purchaseAmazonSubscriptionsPresenter.attachView(purchaseSubscriptionsView)
    }

    override fun createView(context: Context?): PurchaseSubscriptionsContainer {
        // The !! throws if a null context is passed in.
        return PurchaseSubscriptionsContainer(context!!)
    }
}
