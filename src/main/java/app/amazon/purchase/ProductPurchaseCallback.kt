/*
 * Contract through which a view asks for a store product purchase.
 */
package app.amazon.purchase

import com.amazon.device.iap.model.Product

interface ProductPurchaseCallback {
    fun purchaseProduct(product: Product)
}
