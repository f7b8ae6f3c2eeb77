/*
 * Pairs a fixed info string with a mutable, nullable token.
 */
package app.video.model

data class VideoAuthInfo(val info: String = "", var token: String? = "")
