/*
 * Signals a missing live status, with a fixed message and no cause.
 */
package q.a.b.r.j.playback

class LiveStatusNotFoundError : Error("Live status not found")
