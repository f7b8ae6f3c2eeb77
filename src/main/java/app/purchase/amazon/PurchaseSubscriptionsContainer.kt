/*
 * A screen view that holds the Amazon subscriptions layout as its only child.
 */
package app.purchase.amazon

import android.content.Context
import com.wealthfront.magellan.BaseScreenView
import tv.floatleft.flicore.ui.iap.purchase.amazon.PurchaseAmazonStoreSubscriptionsScreen

class PurchaseSubscriptionsContainer(ctx: Context) : BaseScreenView<PurchaseAmazonStoreSubscriptionsScreen>(ctx) {
    internal val purchaseSubscriptionsView = AmazonSubscriptionsLayout(ctx)

    init {
        addView(purchaseSubscriptionsView)
    }
}
