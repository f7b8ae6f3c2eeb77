/*
 * Gson model pairing a receipt id with a user id, both nullable, mutable and null by default.
 */
package app.billing.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PurchaseReceipt(receiptId: String? = null, userId: String? = null) {

    @Expose
    @SerializedName("receiptId")
    var receiptId: String? = receiptId
    @Expose
    @SerializedName("userId")
    var userId: String? = userId

}
