/*
 * Gson model for a named subscription and its product entries, declared as an empty list.
 */
package app.model.catalog

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Subscription2 {
    @Expose
    @SerializedName("name")
    var name: String? = null
    @Expose
    @SerializedName("products")
    var products: List<PlatformInfo> = emptyList()
}
