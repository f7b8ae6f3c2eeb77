/*
 * Contract the view uses to start buying a chosen subscription SKU.
 */
package app.purchase.subscriptions.presenter

import com.android.billingclient.api.SkuDetails

interface SubscriptionsPresenter {
    fun purchaseProduct(skuDetail: SkuDetails)
}
