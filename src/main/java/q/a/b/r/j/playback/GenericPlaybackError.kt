/*
 * Playback failure carrying a caller-supplied message, which may be null.
 */
package q.a.b.r.j.playback

class GenericPlaybackError(message: String?) : Error(message)
