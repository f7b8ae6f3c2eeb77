package app.content.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Gson fills this through its no-arg constructor. Absent keys keep these defaults, and an explicit
 * JSON null replaces them with null.
 */
class CategoryData() {

    @SerializedName("playlist")
    @Expose
    var playlist: List<VideoData>? = null

    @SerializedName("title")
    @Expose
    var title: String? = ""

    @SerializedName("feedid")
    @Expose
    var feedId: String? = ""

    @SerializedName("brand")
    @Expose
    var brand: String? = ""

    @SerializedName("is_featured")
    @Expose
    var isFeatured: String? = ""

    /** A paged reply's links: "next" is the next page's address while more items remain. */
    @SerializedName("links")
    @Expose
    var links: Map<String, String>? = null

}
