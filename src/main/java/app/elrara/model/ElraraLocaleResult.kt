/*
 * Gson pairs a nested RegionResult with an id; absent keys stay null.
 */
package app.elrara.model

import com.google.gson.annotations.SerializedName

data class ElraraLocaleResult(
    @SerializedName("result")
    var result: RegionResult? = null,
    @SerializedName("id")
    var id: String? = null
)
