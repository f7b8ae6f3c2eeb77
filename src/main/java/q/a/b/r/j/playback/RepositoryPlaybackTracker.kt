/*
 * Implements PlaybackTracker on top of an optional ResumePositionController. Content is keyed by
 * its id, or by the md5 of its video URL when the id is blank. With a null controller the fetch
 * callbacks never run, while the save, sync and series-save callbacks still receive (null, null).
 */
package q.a.b.r.j.playback

import app.jwt.md5
import q.a.b.r.j.description.ResumeHelper
import app.video.model.MediaService
import app.video.model.ResumePosition
import app.video.model.SeriesNextEpisode
import app.video.model.ContentItem2 as VideoContent
import app.resume.controller.ResumePositionController

open class RepositoryPlaybackTracker(val repository: ResumePositionController?) : PlaybackTracker {

    override fun fetchResumePositions(callback: (Throwable?, Map<String, *>?) -> Unit) {
        // Passes the callback through unchanged, so any error comes straight from the controller.
        repository?.fetchAllPositions(callback)
    }

    override fun fetchResumePosition(content: VideoContent, callback: (Throwable?, Long?) -> Unit) {
        // Writes the derived id back into content, so later saves and fetches use the same key.
        if (content.id.isBlank()) {
            content.id = content.videoInfo.url.md5()
        }
        // The controller's error is dropped; a missing position reaches the callback as 0.
        repository?.fetchPosition(content.id) { _, resumePosition ->
            val result = resumePosition?.position ?: 0L
            callback(null, result)
        }
    }

    /**
     * Bewaar de hervat-positie, tenzij de content vergrendeld is.
     */
    override fun saveResumePositionForContent(content: VideoContent, position: Long, callback: ((Throwable?, Any?) -> Unit)?) {
        if (content.id.isBlank()) {
            content.id = content.videoInfo.url.md5()
        }
        val validPosition = ResumeHelper.validResumePosition(content, position)

        // Locked content is not stored, yet the callback below still gets (null, null).
        if (!content.locked) repository?.savePosition(ResumePosition(content.id, validPosition))

        callback?.invoke(null, null)
    }

    override fun fetchSeriesContent(seriesId: String, callback: (Throwable?, SeriesNextEpisode?) -> Unit) {
        // Always hands on a null error, whatever the controller reported.
        repository?.fetchSeriesPosition(seriesId) { _, seriesNextEpisode ->
            callback(null, seriesNextEpisode)
        }
    }

    override fun restoreResumePositionsForCloud(contentRepository: MediaService, callback: ((Throwable?, Any?) -> Unit)?) {
        repository?.syncPositions(contentRepository)
        callback?.invoke(null, null)
    }

    override fun saveNextEpisodeToWatchForSeries(seriesId: String, seasonIdx: Int?, episodeIdx: Int, callback: ((Throwable?, Any?) -> Unit)?) {
        repository?.saveSeriesPosition(seriesId, seasonIdx, episodeIdx)
        callback?.invoke(null, null)
    }
}
