/*
 * Holds a JSON-RPC style reply whose result carries an ElraraToken.
 */
package app.elrara.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The JSON key jsonrpc is read into response; code defaults to 0, not null.
 */
data class ElraraAuthResult(
    @SerializedName("code")
    @Expose var code: Int? = 0,

    @SerializedName("message")
    @Expose
    var message: String? = null,

    @SerializedName("result")
    @Expose
    var result: ElraraToken? = null,

    @SerializedName("id")
    @Expose
    var id: String? = null,

    @SerializedName("jsonrpc")
    @Expose
    var response: String? = null

)
