/*
 * Plain holder that pairs a series slug with a position and has no behaviour.
 */
package app.offline.download

class SeriesSlot(val slug: String, val position: Int)
