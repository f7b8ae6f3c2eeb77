/*
 * Sorts buildSeasons items by raw season text as a string; null sorts first.
 */
package app.content.repository

import app.content.model.VideoData

object SeasonNumberKey : Function1<VideoData, Comparable<*>?> {
    override fun invoke(it: VideoData): Comparable<*>? {
        return it.seasonNumber
    }
}
