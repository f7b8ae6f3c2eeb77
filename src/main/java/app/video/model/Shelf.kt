/*
 * Models a programming shelf as playback details that hold a mutable list of time slots and an
 * index2 counter. Its duration defaults to 1800000 ms, which is 30 minutes.
 */
package app.video.model

import app.net.AppBase
import app.video.model.ContentItem2 as PlaybackDetails

/**
 * This class represents a programming shelf.
 */
class Shelf(
    index: Int = -1,
    id: String = "",
    title: String = "",
    description: String = "",
    formattedDetails: String = "",
    enabled: Boolean = true,
    category: ContentItem = ContentItem(),
    cellThumbnail: String = "",
    featuredCellThumbnail: String = "",
    springboardPoster: String = "",
    thirdParty: AppBase = AppBase(),
    videoInfo: VideoInfo = VideoInfo(),
    var content: MutableList<TimeSlot> = ArrayList(),
    var index2: Int = 0,
    var durationMillis: Long = 1800000
) : PlaybackDetails(index, id, title = title, description = description, formattedDetails = formattedDetails,
    cellThumbnail = cellThumbnail, featuredCellThumbnail = featuredCellThumbnail, springboardPoster = springboardPoster,
    enabled = enabled, thirdParty = thirdParty, videoInfo = videoInfo, category = category) {

  /**
   * True only when the video URL is null or empty and there are no time slots. Either a URL or any
   * slot makes the shelf non-empty.
   */
  fun isEmpty2(): Boolean {
    return videoInfo.url.isNullOrEmpty() && content.isEmpty()
  }
}
