/*
 * Signals too many concurrent transmissions on a channel; fixed message.
 */
package q.a.b.r.j.playback

class TransmissionLimitError : Error("You have reached the maximum number of concurrent transmissions for this channel.")
