/*
 * Gson model listing playlist entries under content, left as an empty list when the key is
 * missing.
 */
package app.feed.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ContentList {
    @Expose
    @SerializedName("content")
    var content: List<PlaylistInfo> = listOf()
}
