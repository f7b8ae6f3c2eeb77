/*
 * Holds an Android purchase receipt for Gson; every field is a nullable String serialized under
 * its own name, defaulting to null.
 */
package app.elrara.model

import com.google.gson.annotations.SerializedName

/**
 * purchaseState and purchaseTime are Strings, not numbers.
 */
data class ElraraAndroidReceipt(
    @SerializedName("productId")
    var productId: String? = null,

    @SerializedName("purchaseToken")
    var purchaseToken: String? = null,

    @SerializedName("packageName")
    var packageName: String? = null,

    @SerializedName("orderId")
    var orderId: String? = null,

    @SerializedName("purchaseState")
    var purchaseState: String? = null,

    @SerializedName("purchaseTime")
    var purchaseTime: String? = null,

    @SerializedName("developerPayload")
    var developerPayload: String? = null
)
