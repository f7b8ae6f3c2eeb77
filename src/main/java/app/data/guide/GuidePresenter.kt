/*
 * Serves guide data by wrapping MediaService Rx calls, running them on the IO scheduler and
 * delivering their results on the Android main thread. Each method picks an observer that turns
 * the stream into an (error, result) callback. Each returns the Subscription, so the caller can
 * unsubscribe. Playback tracking comes from the RepositoryPlaybackTracker base, which is built
 * with the resume-position controller.
 */
package app.data.guide

import app.resume.controller.ResumePositionController
import app.video.model.MediaService
import app.video.model.Shelf
import app.video.model.VideoInfo
import q.a.b.r.j.playback.RepositoryPlaybackTracker
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

open class GuidePresenter(resumePositionRepository: ResumePositionController,
                     private val contentRepository: MediaService): RepositoryPlaybackTracker(resumePositionRepository),
                                                                 GuideSource {
    /**
     *  Subscribe for guide updates
     */
    override fun observeGuideUpdates(guide: Shelf,
                                     callback: (error: Throwable?,
                                                result: Shelf?) -> Unit) = contentRepository.getFeaturedGuide()
            .onErrorResumeNext(contentRepository.getGuide())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(GuideResultObserver(callback))

    override fun requestGuideList(callback: (error: Throwable?, result: VideoInfo?) -> Unit) =
            contentRepository.getPlaybackStream(Shelf())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(GuideListObserver(callback))


    /**
     * The callback fires once, on completion, with the same guide passed in; values emitted by
     * updateGuide are ignored.
     */
    override fun fetchGuide(guide: Shelf,
                            callback: (error: Throwable?, result: Shelf?) -> Unit) =
            contentRepository.updateGuide(guide)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(GuideCompletionObserver(callback,
                                                       guide))
 }
