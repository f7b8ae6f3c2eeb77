/*
 * Device-limit failure; extends Error, so catching Exception misses it.
 */
package q.a.b.r.j.playback

class DeviceLimitError : Error("Maximum registered device limit reached")
