/*
 * Gson model wrapping one nullable token string, marked @Expose.
 */
package app.elrara.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ElraraToken(
    @Expose
    @SerializedName("token")
    var token: String? = null,
)
