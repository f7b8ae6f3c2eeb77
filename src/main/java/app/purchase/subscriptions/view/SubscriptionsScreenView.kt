package app.purchase.subscriptions.view

import android.content.Context
import f.l.a.c
import tv.floatleft.flicore.ui.iap.purchase.google.PurchaseGooglePlaySubscriptionsScreen

class SubscriptionsScreenView(ctx: Context) : c<PurchaseGooglePlaySubscriptionsScreen>(ctx) {
    /**
     * The screen holds one subscriptions view, built with the same context and added once at
     * construction.
     */
    internal val purchaseSubscriptionsView: PurchaseSubscriptionsView = PurchaseSubscriptionsView(ctx)

    init {
        addView(purchaseSubscriptionsView)
    }
}
