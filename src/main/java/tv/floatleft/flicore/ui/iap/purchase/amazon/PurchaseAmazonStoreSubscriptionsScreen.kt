package tv.floatleft.flicore.ui.iap.purchase.amazon

import android.content.Context
import androidx.annotation.Keep
import q.a.b.auth.ProviderState
import app.client.core.ui.base.extensions.baseActivity
import app.client.core.ui.base.extensions.baseApplication
import app.purchase.amazon.PurchaseSubscriptionsContainer
import app.amazon.purchase.AmazonSubscriptionPresenter
import com.wealthfront.magellan.Screen

@Keep
class PurchaseAmazonStoreSubscriptionsScreen : Screen<PurchaseSubscriptionsContainer>() {

    override fun onShow(context: Context?) {
        val purchaseAmazonSubscriptionsPresenter = AmazonSubscriptionPresenter(baseActivity)
        val navigationState = baseApplication?.navigationState
        // Provider state is set before the presenter gets the screen and view, so it is already in
        // place when attachView runs; it may be null if there is no base application.
        ProviderState.setProvider(navigationState)
        purchaseAmazonSubscriptionsPresenter.setScreen(this)
        val purchaseSubscriptionsView: PurchaseSubscriptionsView = view.purchaseSubscriptionsView
        purchaseAmazonSubscriptionsPresenter.attachView(purchaseSubscriptionsView)
    }

    override fun createView(context: Context?): PurchaseSubscriptionsContainer {
        // Throws if Magellan passes a null context.
        return PurchaseSubscriptionsContainer(context!!)
    }
}
