/*
 * Magellan screen view for the Google Play subscriptions screen whose only added child is a
 * PurchaseSubscriptionsView, exposed as an internal property.
 */
package app.purchase.subscriptions.view

import android.content.Context
import com.wealthfront.magellan.BaseScreenView
import tv.floatleft.flicore.ui.iap.purchase.google.PurchaseGooglePlaySubscriptionsScreen

class SubscriptionsScreenView(ctx: Context) : BaseScreenView<PurchaseGooglePlaySubscriptionsScreen>(ctx) {
    internal val purchaseSubscriptionsView: PurchaseSubscriptionsView = PurchaseSubscriptionsView(ctx)

    init {
        addView(purchaseSubscriptionsView)
    }
}
