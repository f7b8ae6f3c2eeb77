/*
 * Wraps a content id in a new ResumePosition whose second field is 0L.
 */
package app.content

import app.video.model.ResumePosition

fun createContent(contentId: String): ResumePosition = ResumePosition(contentId, 0L)
