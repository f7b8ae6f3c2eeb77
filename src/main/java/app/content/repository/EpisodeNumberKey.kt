/*
 * Sorts buildSeasons items by integer episode number; missing or unreadable numbers count as 0.
 */
package app.content.repository

import app.content.model.VideoData

object EpisodeNumberKey : Function1<VideoData, Comparable<*>?> {
    override fun invoke(it: VideoData): Comparable<*>? {
        return it.episodeNumber?.toIntOrNull() ?: 0
    }
}
