/*
 * Signals that no category returned any content; fixed message text.
 */
package q.a.b.r.j.playback

class NoCategoryContentError : Error("No content found for any category")
