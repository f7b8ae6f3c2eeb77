/*
 * Paywall layout that shows the app's paywall description and, once the presenter supplies SKU
 * details, one price button per subscription; a tap forwards that SKU to the presenter's
 * purchaseProduct.
 */
package app.purchase.subscriptions.view

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.R
import app.base.AppResources
import app.config.getAppInfo
import app.purchase.subscriptions.presenter.SubscriptionsPresenter
import com.android.billingclient.api.SkuDetails

class PurchaseSubscriptionsView(ctx: Context) : RelativeLayout(ctx), SubscriptionsView {

    override var presenter: SubscriptionsPresenter? = null

    init {
        View.inflate(ctx, AppResources.Layout.purchase_subscriptions_view, this)

        (findViewById<View>(AppResources.ViewIds.purchase_subscriptions_description) as TextView).text = ctx.getString(
                AppResources.StringIds.iap_paywall_description_text,
                getAppInfo().paywallDescription)
    }

    /**
     * Buttons are appended to the buttons container, so a second call adds to those already shown;
     * the !! throws if the layout lacks that container.
     */
    override fun setGooglePlayProducts(products: List<SkuDetails>) {

        // One purchase button per available subscription
        for (sku in products) {
            val buttonLayout = View.inflate(context, AppResources.Layout.purchase_subscription_button_view, null)
            val purchaseButton = buttonLayout.findViewById<TextView>(AppResources.ViewIds.subscription_button)
            purchaseButton?.let {
                // The label is formatted from the SKU's title and price as Play returns them.
                it.text = context.getString(R.string.purchase_subscription_button_text_price, sku.getTitle(), sku.getPrice())
            }
            purchaseButton?.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    // presenter is set from outside; while it is null, taps do nothing.
                    presenter?.purchaseProduct(sku)
                }

            })
            findViewById<LinearLayout>(R.id.purchase_subscription_buttons_layout)!!
                    .addView(buttonLayout)
        }
    }
}
