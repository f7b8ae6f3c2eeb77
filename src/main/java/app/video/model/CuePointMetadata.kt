/*
 * Holds the rating and genre text attached to a cue point.
 */
package app.video.model

data class CuePointMetadata(
    var rating: String = "",
    var genre: String = ""
) {
    override fun toString(): String {
        return "CuePointMetadata(rating=$rating, genre=$genre)"
    }
}
