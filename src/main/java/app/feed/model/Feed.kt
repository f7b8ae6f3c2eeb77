/*
 * Gson model for a fetched feed, holding its Episode playlist plus title, feed id, brand and
 * featured flag.
 */
package app.feed.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Feed {
    @Expose
    @SerializedName("playlist")
    var playlist: List<Episode>? = null

    @Expose
    @SerializedName("title")
    var title: String? = ""

    @Expose
    @SerializedName("feedid")
    var feedId: String? = ""

    @Expose
    @SerializedName("brand")
    var brand: String? = ""

    /**
     * Featured is a string here, unlike the boolean in PlaylistInfo.
     */
    @Expose
    @SerializedName("is_featured")
    var isFeatured: String? = ""
}
