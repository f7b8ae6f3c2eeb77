/*
 * Gson model for one playlist item, holding episode and season numbers, publish time, media
 * sources, text tracks and display metadata. The sources and tracks arrays map to nested Source
 * and Track lists.
 */
package app.feed.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Episode {
    /**
     * Gson reads any of the four spellings of this key and writes the value name when serializing.
     */
    @Expose
    @SerializedName(value = "seriesPlayListId", alternate = ["seriesPlaylistId", "seriesPlaylistID", "seriesPlayListID"])
    var seriesPlaylistId: String? = null

    @Expose
    @SerializedName("episodeNumber")
    var episodeNumber: Int? = null

    @Expose
    @SerializedName("seasonNumber")
    var seasonNumber: Int? = null

    @Expose
    @SerializedName("pubdate")
    var pubdate: Long? = null

    @Expose
    @SerializedName("sources")
    var sources: List<Source>? = null

    @Expose
    @SerializedName("tracks")
    var tracks: List<Track>? = null

    @Expose
    @SerializedName("link")
    var link: String? = null

    @Expose
    @SerializedName("tv_rating")
    var tvRating: String? = null

    /**
     * From here on, string fields default to empty rather than null, so a missing key leaves the
     * empty string.
     */
    @Expose
    @SerializedName("mediaid")
    var mediaId: String? = ""

    @Expose
    @SerializedName("feedid")
    var feedId: String? = ""

    @Expose
    @SerializedName("seriesId")
    var seriesId: String? = ""

    @Expose
    @SerializedName("title")
    var title: String? = ""

    @Expose
    @SerializedName("ShowName")
    var showName: String? = ""

    @Expose
    @SerializedName("description")
    var description: String? = ""

    @Expose
    @SerializedName("image")
    var image: String? = ""

    @Expose
    @SerializedName("video_id")
    var videoId: String? = ""

    /**
     * Duration is zero when the key is absent.
     */
    @Expose
    @SerializedName("duration")
    var duration: Long? = 0
}
