/*
 * Gson maps one JSON object's ipAddress key into a nullable string.
 */
package app.elrara.model

import com.google.gson.annotations.SerializedName

class ElraraIpAddress(
    @SerializedName("ipAddress")
    var ipAddress: String? = null
)
