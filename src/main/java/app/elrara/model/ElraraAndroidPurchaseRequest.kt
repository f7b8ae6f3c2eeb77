package app.elrara.model

import com.google.gson.annotations.SerializedName

/**
 * Same JSON keys as ElraraPurchaseRequest, but the receipt field carries a ElraraAndroidReceipt
 * instead of a PurchaseReceipt.
 */
data class ElraraAndroidPurchaseRequest(
    @SerializedName("user")
    var user: String? = null,

    @SerializedName("offerId")
    var offerId: String? = null,

    @SerializedName("receipt")
    var receipt: ElraraAndroidReceipt? = null,

    @SerializedName("locale")
    var locale: String? = null,

    @SerializedName("country")
    var country: String? = null,

    @SerializedName("currency")
    var currency: String? = null,

    @SerializedName("ipAddress")
    var ipAddress: String? = null
)
