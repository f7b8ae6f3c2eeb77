/*
 * Gson model for one Episode track, with kind, file and label, each null when its key is absent.
 */
package app.feed.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Track {
    @Expose
    @SerializedName("kind")
    var kind: String? = null

    @Expose
    @SerializedName("file")
    var file: String? = null

    @Expose
    @SerializedName("label")
    var label: String? = null
}
