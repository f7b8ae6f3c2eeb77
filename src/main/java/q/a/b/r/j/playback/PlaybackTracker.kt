/*
 * Callback-based contract for resume positions and a series' next episode to watch. Each callback
 * gets an error or null first and the result second. The save, restore and series-save callbacks
 * are optional and default to null.
 */
package q.a.b.r.j.playback

import app.video.model.MediaService
import app.video.model.SeriesNextEpisode
import app.video.model.ContentItem2 as VideoContent

interface PlaybackTracker {
    fun fetchResumePositions(callback: (Throwable?, Map<String, *>?) -> Unit)

    fun fetchResumePosition(content: VideoContent, callback: (Throwable?, Long?) -> Unit)

    fun saveResumePositionForContent(content: VideoContent, position: Long, callback: ((Throwable?, Any?) -> Unit)? = null)

    fun fetchSeriesContent(seriesId: String, callback: (Throwable?, SeriesNextEpisode?) -> Unit)

    fun restoreResumePositionsForCloud(contentRepository: MediaService, callback: ((Throwable?, Any?) -> Unit)? = null)

    fun saveNextEpisodeToWatchForSeries(seriesId: String, seasonIdx: Int?, episodeIdx: Int, callback: ((Throwable?, Any?) -> Unit)? = null)
}
