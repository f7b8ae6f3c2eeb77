/*
 * Holds one video entry of a feed reply as Gson fills it from JSON; CategoryData's playlist is a
 * list of these. Gson builds it through the no-argument constructor, so a key absent from the
 * reply keeps the field's initial value, while an explicit JSON null sets null.
 */
package app.content.model

import app.feed.model.Source
import app.feed.model.Track
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class VideoData() {

    /**
     * On reading, Gson accepts any of the four spellings; on writing it uses seriesPlayListId. If
     * a reply carries several, the last one read wins.
     */
    @SerializedName(value = "seriesPlayListId", alternate = ["seriesPlaylistId", "seriesPlaylistID", "seriesPlayListID"])
    @Expose
    var seriesPlaylistId: String? = null

    @SerializedName("episodeNumber")
    @Expose
    var episodeNumber: String? = null

    @SerializedName("seasonNumber")
    @Expose
    var seasonNumber: String? = null

    /**
     * Read as a JSON number into a Long, unlike the time fields below, which stay text.
     */
    @SerializedName("pubdate")
    @Expose
    var pubdate: Long? = null

    @SerializedName("endDateTime")
    @Expose
    var endDateTime: String? = null

    @SerializedName("startDateTime")
    @Expose
    var startDateTime: String? = null

    @SerializedName("sources")
    @Expose
    var sources: List<Source>? = null

    @SerializedName("tracks")
    @Expose
    var tracks: List<Track>? = null

    @SerializedName("link")
    @Expose
    var link: String? = null

    @SerializedName("tv_rating")
    @Expose
    var tvRating: String? = null

    @SerializedName("liveChannelId")
    @Expose
    var liveChannelId: String? = null

    @SerializedName("eventStartTime")
    @Expose
    var eventStartTime: String? = null

    @SerializedName("tags")
    @Expose
    var tags: String? = null

    /**
     * Kept as one string; nothing here splits it into cue points.
     */
    @SerializedName("cuepoints")
    @Expose
    var cuepoints: String? = null

    @SerializedName("mediaid")
    @Expose
    var mediaId: String? = ""

    @SerializedName("feedid")
    @Expose
    var feedId: String? = ""

    @SerializedName("seriesId")
    @Expose
    var seriesId: String? = ""

    @SerializedName("title")
    @Expose
    var title: String? = ""

    @SerializedName("subtitle")
    @Expose
    var subtitle: String? = ""

    @SerializedName("ShowName")
    @Expose
    var showName: String? = ""

    @SerializedName("description")
    @Expose
    var description: String? = ""

    @SerializedName("image")
    @Expose
    var image: String? = ""

    @SerializedName("video_id")
    @Expose
    var videoId: String? = ""

    /**
     * Stays 0 when the reply has no duration key.
     */
    @SerializedName("duration")
    @Expose
    var duration: Long? = 0

}
