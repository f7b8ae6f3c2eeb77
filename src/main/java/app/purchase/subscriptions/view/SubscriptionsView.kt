/*
 * Contract the presenter uses to hand queried Google Play subscription SKU details to the paywall
 * view.
 */
package app.purchase.subscriptions.view

import app.purchase.subscriptions.presenter.SubscriptionsPresenter
import app.ui.progress.PresenterView
import com.android.billingclient.api.SkuDetails

interface SubscriptionsView : PresenterView<SubscriptionsPresenter> {
    fun setGooglePlayProducts(products: List<SkuDetails>)
}
