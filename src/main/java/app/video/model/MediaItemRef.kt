/*
 * Refers to a media item by category and item ids, with two optional nullable flags.
 */
package app.video.model

class MediaItemRef(
  val categoryId: String,
  val mediaItemId: String,
  val favorite: Boolean? = null,
  val userAction: Boolean? = null
)
