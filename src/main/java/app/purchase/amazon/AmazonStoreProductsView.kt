/*
 * A view that lists Amazon store products and passes purchase clicks to a callback.
 */
package app.purchase.amazon

import app.amazon.purchase.ProductPurchaseCallback
import app.ui.progress.PresenterView
import com.amazon.device.iap.model.Product

interface AmazonStoreProductsView : PresenterView<ProductPurchaseCallback> {
    /**
     * Keys are ignored by the shown layout, which only reads the Product values.
     */
    fun setAmazonStoreProducts(products: Map<String, Product>)
}
