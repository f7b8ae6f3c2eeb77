/*
 * Inflates the subscriptions layout with the app's paywall description text. For each product it
 * receives, it adds one button. Clicking a button passes that Product to the presenter to
 * purchase.
 */
package app.purchase.amazon

import android.content.Context
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.amazon.purchase.ProductPurchaseCallback
import app.R
import app.base.AppResources
import app.config.getAppInfo
import com.amazon.device.iap.model.Product

class AmazonSubscriptionsLayout(ctx: Context) : RelativeLayout(ctx), AmazonStoreProductsView {
    override var presenter: ProductPurchaseCallback? = null

    init {
        inflate(ctx, AppResources.Layout.purchase_subscriptions_view, this)

        // Same description string and app info value as the default paywall layout.
        val uiText = ctx.getString(R.string.iap_paywall_description_text, getAppInfo().paywallDescription)

        val purchaseSubDesc = findViewById<TextView>(AppResources.ViewIds.purchase_subscriptions_description)
        purchaseSubDesc!!.text = uiText
    }

    override fun setAmazonStoreProducts(products: Map<String, Product>) {
        products.entries.forEach {
            // With a null root, inflate returns the new button view itself, which is attached to
            // the container below.
            val buttonView = inflate(context, AppResources.Layout.purchase_subscription_button_view, null)
            val buttonText = buttonView.findViewById<TextView>(AppResources.ViewIds.subscription_button)
            // For example, a null or blank price gives a title-only label, while a price such as
            // "$4.99" uses the template that also shows the price.
            if (it.value.price.isNullOrBlank()) {
                buttonText?.text = context.getString(AppResources.StringIds.purchase_subscription_button_text, it.value.title)
            } else {
                buttonText?.text = context.getString(AppResources.StringIds.purchase_subscription_button_text_price, it.value.title, it.value.price)
            }
            // The view argument is ignored. The lambda captures this iteration's entry, so each
            // button buys its own product.
            buttonText?.setOnClickListener { _ ->
                presenter?.purchaseProduct(it.value)
            }
            // Buttons are appended and never cleared, so calling this again adds duplicates.
            // Button order follows the map's iteration order.
            val container = findViewById<LinearLayout>(AppResources.ViewIds.purchase_subscription_buttons_layout)
            container!!.addView(buttonView)
        }
    }
}
