/*
 * One ContentList entry, holding a playlist id and a featured flag that defaults to false.
 */
package app.feed.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PlaylistInfo {
    @Expose
    @SerializedName("playlistId")
    var playlistId: String = ""

    @Expose
    @SerializedName("featured")
    var featured: Boolean = false
}
