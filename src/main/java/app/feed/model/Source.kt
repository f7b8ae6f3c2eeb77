/*
 * Gson model for one Episode media source, giving its type and file location.
 */
package app.feed.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Source {
    @Expose
    @SerializedName("type")
    var type: String? = ""

    @Expose
    @SerializedName("file")
    var file: String? = ""
}
