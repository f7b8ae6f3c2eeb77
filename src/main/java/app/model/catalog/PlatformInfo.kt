/*
 * Gson model for one product entry; the JSON key id maps to entryId, and every field may be null.
 */
package app.model.catalog

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PlatformInfo {
    @Expose
    @SerializedName("id")
    var entryId: String? = null
    @Expose
    @SerializedName("platformId")
    var platformId: String? = null
    @Expose
    @SerializedName("name")
    var name: String? = null
}
