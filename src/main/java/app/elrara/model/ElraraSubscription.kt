/*
 * Gson model of a named subscription holding its ElraraProduct list, which stays empty when the
 * key is absent.
 */
package app.elrara.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ElraraSubscription(

    @Expose
    @SerializedName("name")
    var name: String? = null,

    @Expose
    @SerializedName("products")
    var products: List<ElraraProduct> = emptyList()
)
