/*
 * Gson body pairing a user with a customerToken; both are @Expose and nullable.
 */
package app.elrara.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ElraraSubscriptionRequest(
    @Expose
    @SerializedName("user")
    var user: String? = null,
    @Expose
    @SerializedName("customerToken")
    var customerToken: String? = null,
)
