/*
 * Position for a content id; the timestamp default is read from Joda-Time at each construction.
 */
package app.video.model

import org.joda.time.DateTime

data class ResumePosition(
  val contentId: String,
  val position: Long,
  val timestamp: Long? = DateTime.now().millis
) {

}
