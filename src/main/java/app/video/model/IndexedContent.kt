/*
 * Pairs a playback details item with an integer index; both are read-only.
 */
package app.video.model

import app.video.model.ContentItem2 as PlaybackDetails

class IndexedContent(
  val content: PlaybackDetails,
  val index: Int
)
