package app.elrara.model

import com.google.gson.annotations.SerializedName

/**
 * params only accepts a ElraraIpAddress, so this envelope carries that payload alone.
 */
class JsonRpcRequest(
    @SerializedName("method")
    var method: String? = null,

    @SerializedName("params")
    var params: ElraraIpAddress? = null,

    @SerializedName("jsonrpc")
    var jsonrpc: String? = null,

    @SerializedName("id")
    var id: Long? = null
)
