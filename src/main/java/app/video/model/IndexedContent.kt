package app.video.model

/**
 * Holds a playback item together with an integer index kept beside it.
 */
class IndexedContent(
  val content: PlaybackDetails,
  val index: Int
)
