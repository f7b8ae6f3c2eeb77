package app.video.model

import app.net.AppBase
import java.util.Date
import app.video.model.ContentItem2 as PlaybackDetails

/**
 * playable is taken from series.available once, at construction. rateable is always true.
 * springboardPoster becomes squareCellThumbnail, formattedDetails becomes details, and credit
 * becomes castCredits.
 */
class Video(
    index: Int = -1,
    id: String = "",
    title: String = "",
    subtitle: String = "",
    description: String = "",
    formattedDetails: String = "",
    cellThumbnail: String = "",
    featuredCellThumbnail: String = "",
    springboardPoster: String = "",
    enabled: Boolean = false,
    category: ContentItem = ContentItem(),
    thirdParty: AppBase = AppBase(),
    videoInfo: VideoInfo = VideoInfo(),
    rating: String = "",
    ageRating: Int = -1,
    director: String = "",
    deepLinkId: String = "",
    credit: List<String> = emptyList(),
    date: Date? = null,
    episodeNumber: String = "",
    adBreak: Season? = null,
    series: Show = Show(),
    cuePoints: List<CuePoint2> = emptyList(),
    captionsUrl: String = ""
) : PlaybackDetails(
    index = index,
    id = id,
    title = title,
    description = description,
    formattedDetails = formattedDetails,
    date = date,
    cellThumbnail = cellThumbnail,
    featuredCellThumbnail = featuredCellThumbnail,
    springboardPoster = springboardPoster,
    enabled = enabled,
    category = category,
    thirdParty = thirdParty,
    subtitle = subtitle,
    videoInfo = videoInfo,
    rating = rating,
    ageRating = ageRating,
    director = director,
    cast = credit,
    cuePoints = cuePoints,
    captionsUrl = captionsUrl,
    rateable = true,
    playable = series.available,
    deepLinkId = deepLinkId
) {

    /**
     * These two values are held only here and are not passed to PlaybackDetails; episodeNumber
     * is not kept, the base holds its own Int episodeNumber.
     */
    val adBreak = adBreak
    val series = series

}
