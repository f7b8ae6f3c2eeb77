/*
 * Gson model of a product's id and name; both carry @Expose, so Expose-only filtering keeps them.
 */
package app.elrara.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ElraraProduct(

    @Expose
    @SerializedName("id")
    var id: String? = null,

    @Expose
    @SerializedName("name")
    var name: String? = null,
)
