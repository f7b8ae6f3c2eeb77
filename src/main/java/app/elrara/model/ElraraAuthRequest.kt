/*
 * Gson login body: user is required and non-null, while password defaults to null.
 */
package app.elrara.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ElraraAuthRequest(
    @SerializedName("user")
    @Expose
    var user: String,

    @SerializedName("password")
    @Expose
    var password: String? = null

)
