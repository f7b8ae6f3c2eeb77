/*
 * Models one episode as playback details, passing its fields to the parent constructor and always
 * marking it as an episode. A missing number becomes -1, position becomes the sort order, and the
 * favorite flag is copied from the series. It keeps its season and series so it can find the
 * following episode.
 */
package app.video.model

import app.net.AppBase
import java.util.Date
import app.video.model.ContentItem2 as PlaybackDetails

/**
 * This class represents an Episode.
 */
class Episode(
    index: Int = -1,
    id: String = "",
    playlistId: String = "",
    number: Int? = null,
    title: String = "",
    subtitle: String = "",
    description: String = "",
    formattedDetails: String = "",
    cellThumbnail: String = "",
    featuredCellThumbnail: String = "",
    springboardPoster: String = "",
    springboardBackground: String = "",
    enabled: Boolean = false,
    category: ContentItem = ContentItem(),
    thirdParty: AppBase = AppBase(),
    videoInfo: VideoInfo = VideoInfo(),
    rating: String = "",
    position: Int = -1,
    director: String = "",
    credit: List<String> = emptyList(),
    date: Date? = null,
    deepLinkId: String = "",
    brand: String = "",
    episodeNumber: String = "",
    val season: Season? = null,
    val series: Show = Show(),
    cuePoints: List<CuePoint2> = emptyList(),
    captionsUrl: String = "",
    captionsMimeType: String = "",
    contentCreator: String = "",
    locked: Boolean = false
) : PlaybackDetails(index, id, playlistId, title, description, formattedDetails, date,
    cellThumbnail = cellThumbnail, featuredCellThumbnail = featuredCellThumbnail, springboardPoster = springboardPoster,
    springboardBackground = springboardBackground, enabled = enabled, brand = brand, thirdParty = thirdParty,
    subtitle = subtitle, videoInfo = videoInfo, category = category, rating = rating, sortOrder = position,
    director = director, episodeNumber = number ?: -1, cast = credit, cuePoints = cuePoints,
    captionsUrl = captionsUrl, captionsMimeType = captionsMimeType, isEpisode = true,
    canFavorite = series.canFavorite, deepLinkId = deepLinkId, contentCreator = contentCreator, locked = locked) {

  // The episode label shown on row cells (A3 browse rows read it).
  val episodeNumber3: String = episodeNumber

  // Finds the item that follows this episode, returning null when there is none.
  fun getNextEpisode(): PlaybackDetails? {
    // Flat series keep all media in one list, so the next item is taken by list position index +
    // 1. For example, index 4 gives media[5], or null past the end.
    if (series.hasFlatAssets()) {
      return series.media.getOrNull(index + 1)
    } else {
      // Otherwise searches the season for an episode whose index field equals index + 1. The
      // result is null when there is no season or no match.
      return season?.episodes?.find { it.index == index + 1 }
    }
  }
}
