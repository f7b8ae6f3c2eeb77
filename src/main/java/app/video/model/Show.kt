package app.video.model

import app.ads.util.nextOrderedKeyAfter
import java.util.Date

/**
 * Video show model extending ContentItem
 */
class Show(
    index: Int = -1,
    id: String = "",
    title: String = "",
    description: String = "",
    formattedDetails: String = "",
    releaseDate: Date? = null,
    contentCreator: String = "",
    cellThumbnail: String = "",
    featuredCellThumbnail: String = "",
    springboardPoster: String = "",
    springboardBackground: String = "",
    available: Boolean = false,
    additionalDetails: String = "",
    brand: String = "",
    favorite: Boolean? = null,
    var year: Int? = null,
    val category: ContentItem = ContentItem(),
    val subtitle: String = "",
    val sortTitle: String? = "",
    val trailerUrl: String? = null,
    val shareUrl: String? = null,
    var seasons: Map<Int, Season> = emptyMap(),
    var currentSeason: Int = 0,
    @Transient var media: List<Episode> = emptyList(),
    val publishedAt: Long = 0L,
    val expiresAt: Long = 0L,
    var deepLinkId: String = "",
    var playback: PlaybackRequest? = null,
    var nextEpisode: Episode? = null,
    val canFavorite: Boolean = false,
    locked: Boolean = false
) : ContentItem(
    index, id, title, description, formattedDetails, favorite, additionalDetails,
    brand, releaseDate, contentCreator, cellThumbnail, featuredCellThumbnail,
    springboardPoster, springboardBackground, available, locked = locked
) {
    // Poster for tablets when the display config asks for it; no source sets it yet.
    var tabletPosterUrl: String = ""

    /**
     * A show with both media and seasons is treated as seasonal, not flat.
     */
    fun hasFlatAssets(): Boolean = media.isNotEmpty() && seasons.isEmpty()
    fun hasSeasons(): Boolean = seasons.isNotEmpty()
    /**
     * An out-of-range index returns a new default Episode rather than throwing or returning null.
     */
    fun getEpisode(index: Int): Episode =
        if (index >= 0 && index < media.size) media[index] else Episode()
    /**
     * The index is a map key checked against the season count, so only keys 0 to size-1 resolve;
     * with seasons keyed 1 and 2, getSeason(2) returns null.
     */
    fun getSeason(index: Int): Season? =
        if (index >= 0 && index < seasons.size) seasons[index] else null
    /**
     * The episode that a saved progress names: in its season (the first season for an unknown
     * key), or in the flat media; null when the index is out of range.
     */
    fun episodeAt(seasonIndex: Int?, episodeIndex: Int): Episode? =
        (if (hasSeasons()) (seasons[seasonIndex] ?: seasons[seasons.nextOrderedKeyAfter(-1)])?.episodes else media)?.getOrNull(episodeIndex)
}
