/*
 * Gson body with user, password, locale, country and currency keys; by default Gson omits any
 * field left null.
 */
package app.elrara.model

import com.google.gson.annotations.SerializedName

data class ElraraRegisterRequest(
    @SerializedName("user")
    var user: String? = null,

    @SerializedName("password")
    var password: String? = null,

    @SerializedName("locale")
    var locale: String? = null,

    @SerializedName("country")
    var country: String? = null,

    @SerializedName("currency")
    var currency: String? = null
)
