/*
 * Signals the video is unavailable in the user's country; fixed message.
 */
package q.a.b.r.j.playback

class VideoUnavailableError : Error("Video is not available in your country.")
