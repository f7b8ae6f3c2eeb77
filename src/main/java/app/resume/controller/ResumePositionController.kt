/*
 * Reports and stores resume positions through a ResumePositionDataSource, using callbacks shaped
 * as (error, result). Every method except syncPositions calls its callback at once with a null
 * error. syncPositions fetches remote badges from MediaService on an IO thread and receives them
 * on the main thread. It merges into local storage only the entries that are newer or have no
 * local value. When it completes, it posts a SyncEvent.
 */
package app.resume.controller

import app.base.EventBus
import app.resume.datasource.ResumePositionDataSource
import app.resume.datasource.SyncEvent
import app.video.model.MediaService
import app.video.model.ResumePosition
import app.video.model.SeriesNextEpisode
import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class ResumePositionController(private val resumePositionDataSource: ResumePositionDataSource) {

    fun clearResumePositions() = resumePositionDataSource.clear()
    fun clearAllPositions() = resumePositionDataSource.clearAll()

    /**
     * Hands over the raw stored map unchanged, so values are whatever the data source stored.
     */
    fun fetchAllPositions(callback: (Throwable?, Map<String, *>?) -> Unit) =
        callback(null, resumePositionDataSource.allPositions)

    fun fetchPosition(contentId: String, callback: (Throwable?, ResumePosition) -> Unit) =
          callback(null, ResumePosition(contentId, resumePositionDataSource.getContentPosition(contentId)))

    /**
     * A stored pair (2, 5) becomes SeriesNextEpisode(2, 5). With nothing stored, the result is
     * SeriesNextEpisode(null, 0).
     */
    fun fetchSeriesPosition(seriesId: String, callback: (Throwable?, SeriesNextEpisode) -> Unit) =
            callback(null, resumePositionDataSource.findSeriesPosition(seriesId).let {
                it?.let { (season, episode) -> SeriesNextEpisode(season, episode) }
                ?: SeriesNextEpisode(null, 0)
            })


    fun saveSeriesPosition(seriesId: String, seasonIdx: Int?, episodeIdx: Int,
                           callback: ((t: Throwable?, r: Any?) -> Unit)? = null) {
        resumePositionDataSource.setSeriesPosition(seriesId, seasonIdx, episodeIdx)
        callback?.invoke(null, null)
    }

    /**
     * Only contentId and position are passed on to the data source.
     */
    fun savePosition(resumePosition: ResumePosition, callback: ((t: Throwable?, r: Any?) -> Unit)? = null) {
        resumePositionDataSource.setPosition(resumePosition.contentId, resumePosition.position)
        callback?.invoke(null, null)
    }

    /**
     * The work is asynchronous: the callback fires after the remote stream completes or fails, not
     * before this method returns.
     */
    fun syncPositions(contentRepository: MediaService, callback: ((t: Throwable?, r: Any?) -> Unit)? = null) {
        var currentUsersResumePositions: List<ResumePosition> = listOf()

        // subscribeOn runs the fetch on the IO scheduler, and observeOn delivers every Observer
        // callback on the Android main thread.
        contentRepository.getBadges()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<List<ResumePosition>> {
                    // A null list is treated as empty. If several lists are emitted, only the last
                    // one is merged.
                    override fun onNext(t: List<ResumePosition>?) {
                        currentUsersResumePositions = t ?: listOf()
                    }

                    override fun onCompleted() {
                        // A remote position is stored unless the local one is set and at least as recent
                        currentUsersResumePositions.forEach {
                            val localResumePosition: ResumePosition = resumePositionDataSource.getResumePosition(it.contentId)
                            val needsUpdate =
                                    (localResumePosition.position == 0L || localResumePosition.timestamp!! < it.timestamp!!)
                            if (needsUpdate)
                                savePosition(it)
                        }
                        // The SyncEvent is posted only on completion, before the callback runs.
                        // onError posts nothing.
                        EventBus.post(SyncEvent(synced = true))
                        callback?.invoke(null, null)
                    }

                    override fun onError(e: Throwable?) {
                        callback?.invoke(e, null)
                    }
                })
    }
}
