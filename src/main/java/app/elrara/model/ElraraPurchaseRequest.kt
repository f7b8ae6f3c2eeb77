package app.elrara.model

import app.billing.model.PurchaseReceipt
import com.google.gson.annotations.SerializedName

/**
 * Request body whose JSON keys match ElraraAndroidPurchaseRequest; only the receipt type differs.
 * Null fields are omitted unless Gson serializes nulls.
 */
class ElraraPurchaseRequest(
    @SerializedName("user")
    var user: String? = null,

    @SerializedName("offerId")
    var offerId: String? = null,

    @SerializedName("receipt")
    var receipt: PurchaseReceipt? = null,

    @SerializedName("locale")
    var locale: String? = null,

    @SerializedName("country")
    var country: String? = null,

    @SerializedName("currency")
    var currency: String? = null,

    @SerializedName("ipAddress")
    var ipAddress: String? = null
)
