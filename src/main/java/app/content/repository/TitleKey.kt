/*
 * Gives buildSeasons its last sort key: the item's pubdate.
 */
package app.content.repository

import app.content.model.VideoData

object TitleKey : Function1<VideoData, Comparable<*>?> {
    override fun invoke(it: VideoData): Comparable<*>? {
        return it.pubdate
    }
}
