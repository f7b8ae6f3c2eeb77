/*
 * Implements ContentPresenter by wiring the auth service, the media repository and the caption
 * preferences into callback-style Rx loaders. Each loader builds an Observable chain that
 * subscribes on the io scheduler and delivers on the Android main thread. One of the small
 * Observer classes then turns onNext, onError and onCompleted into (error, value) callbacks.
 * Several chains write into the ContentItem they were given, setting its videoInfo and cuePoints
 * before the callback runs. When the service a loader needs is null, its ?. chain stops early: the
 * loader returns null and never calls the callback.
 */
package app.media.playback.presenter

import android.content.Context
import q.a.b.auth.AuthService
import app.video.model.ContentItem2 as ContentItem
import app.video.model.CuePoint2 as CuePoint
import app.video.model.Episode
import app.video.model.MediaService
import app.video.model.VideoInfo
import app.prefs.AppPrefs.CaptionsPrefs
import app.resume.controller.ResumePositionController
import q.a.b.r.j.playback.RepositoryPlaybackTracker
import rx.Observable
import rx.Observer
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func1
import rx.schedulers.Schedulers
import rx.subjects.BehaviorSubject

open class DefaultContentPresenter(
    context: Context?,
    authService: AuthService?,
    resumeController: ResumePositionController?,
    mediaRepository: MediaService?,
    initialContent: ContentItem? = null,
    ) : RepositoryPlaybackTracker(resumeController), ContentPresenter {
    private val authService:AuthService?=authService
    private val mediaRepository:MediaService?=mediaRepository
    private var activeContent:ContentItem?=initialContent
    /**
     * Created on first flag access, so building the presenter never touches preferences; both flag
     * methods share this one instance.
     */
    private val playerStore: CaptionsPrefs by lazy { CaptionsPrefs(context) }

    /**
     * Writes the flag and then reads it back, so the callback reports what the store actually
     * holds.
     */
    override fun setPlaybackFlag(enabled: Boolean, callback: (Throwable?, Boolean?) -> Unit) {
        playerStore.setCaptionsEnabled(enabled)
        callback(null, playerStore.getCaptionsEnabled())
    }

  override fun queryPlaybackFlag(callback: (Throwable?, Boolean?) -> Unit) {
        callback(null, playerStore.getCaptionsEnabled())
    }

    override var content:ContentItem?
        get() = activeContent
        set(content) {
            activeContent=content
        }

    override fun loadMediaInfo(media: ContentItem, callback: (Throwable?, VideoInfo?) -> Unit): Subscription?{
        return mediaRepository?.getPlaybackInfo(media )
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeOn(Schedulers.io())
            ?.subscribe(VideoInfoUpdater(callback, media))
    }

    override fun loadContentInfo(content: ContentItem, callback: (Throwable?, VideoInfo?) -> Unit): Subscription? {
        return authService?.getEntitlements(content)
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeOn(Schedulers.io())
            ?.subscribe(VideoInfoCallbackObserver(callback))
    }

    /**
     * Forwards each emission at once and ignores completion, so the callback may run several
     * times, or never if the source completes without emitting.
     */
    private  class VideoInfoCallbackObserver(private val callback: (Throwable?, VideoInfo?) -> Unit) : Observer<VideoInfo?> {
        override fun onCompleted() {

        }
        override fun onError(e: Throwable?) {
            e?.printStackTrace()
            callback(e, null)
        }
        override fun onNext(videoInfo: VideoInfo?) {
            callback(null, videoInfo)
        }
    }

    /**
     * Stores each emission on the item and reports once, on completion, with whatever the item
     * then holds, so the last emission wins.
     */
    private class VideoInfoStoreObserver(private val callback: (Throwable?, VideoInfo?) -> Unit, private val item: ContentItem) : Observer<VideoInfo> {
        override fun onCompleted() {
            callback(null, item.videoInfo)
        }
        override fun onError(e: Throwable?) {
            e?.printStackTrace()
            callback(e, null)
        }
        override fun onNext(videoInfo: VideoInfo) {
            item.videoInfo=videoInfo
        }
    }

    /**
     * Same contract as VideoInfoStoreObserver: onNext only updates item.videoInfo, and the
     * callback fires on completion or error.
     */
    private class VideoInfoUpdater(private val callback: (Throwable?, VideoInfo?) -> Unit, private  val item: ContentItem) : Observer<VideoInfo> {
        override fun onCompleted() {
            callback(null,item.videoInfo)
        }
        override fun onError(e: Throwable?) {
            e?.printStackTrace()
            callback(e,null)
        }
        override fun onNext(videoInfo: VideoInfo) {
            this.item.videoInfo=videoInfo
        }
    }

    private class ContentCallbackObserver(private val callback: (Throwable?, ContentItem?) -> Unit): Observer<ContentItem?> {
        override fun onCompleted() {

        }
        override fun onError(e: Throwable?) {
            callback(e, null)

        }
        override fun onNext(item: ContentItem?) {
            callback(null, item)
        }
    }

    // Falls back to the requested item when the lookup fails.
    private class ErrorToContentFallback(private val wrapped: ContentItem) : Func1<Throwable?, ContentItem?> {
        /**
         * Ignores the error type, so every failure of the lookup becomes the original item.
         */
        override fun call(throwable: Throwable?): ContentItem? {
            return wrapped
        }
    }

    /**
     * The fallback sits ahead of observeOn, so a failed lookup reaches the callback as (null,
     * mediaItem) rather than as an error.
     */
    override fun loadMediaItem(mediaItem: ContentItem, callback: (Throwable?, ContentItem?) -> Unit) {
        mediaRepository?.getMediaDetails(mediaItem)
            ?.onErrorReturn(ErrorToContentFallback(mediaItem))
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeOn(Schedulers.io())
            ?.subscribe(ContentCallbackObserver(callback))
        }

    private fun subjectFor(mediaItem: ContentItem): BehaviorSubject<ContentItem>? {
        return authService?.getContentSubject(mediaItem)
    }

    private fun fetchVideoInfo(mediaItem: ContentItem): Observable<VideoInfo>? {
        return mediaRepository?.getPlaybackStream(mediaItem)
    }

    /**
     * Null cue points become an empty list; the returned value is the videoInfo that
     * updateVideoInfo stored just before.
     */
    private fun attachRelated(cuepoints: List<CuePoint>?, mediaItem: ContentItem): VideoInfo {
        mediaItem.cuePoints = cuepoints ?: emptyList()
        return mediaItem.videoInfo
    }

    /**
     * Stores the fetched info on the item, using a fresh VideoInfo when it is null. It then
     * fetches the item's extras and maps them through attachRelated back to that same videoInfo.
     */
    private fun updateVideoInfo(videoInfo: VideoInfo?, mediaItem: ContentItem): Observable<VideoInfo>? {
        mediaItem.videoInfo =videoInfo ?: VideoInfo()
        return mediaRepository?.getMediaExtras(mediaItem)?.map(Func1<List<CuePoint>?, VideoInfo> { cuePoints -> attachRelated(cuePoints, mediaItem)
        })
    }

    override fun loadContentChain(
        content: ContentItem,
        callback: (Throwable?, VideoInfo?) -> Unit
    ): Subscription? {
        // Captured before the chain runs; ElementCaptureObserver reports it if nothing is emitted
        // before completion.
        val initialInfo = content.videoInfo
        // Each item the subject emits triggers a playback-stream lookup, but the results are
        // written onto the original content, not onto the emitted item.
        return subjectFor(content)?.flatMap(Func1 { data -> fetchVideoInfo(data) })
            ?.flatMap(Func1 { videoInfo ->
                updateVideoInfo(
                    videoInfo,
                    content
                )
            })
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeOn(Schedulers.io())
            ?.subscribe(ElementCaptureObserver(callback, initialInfo))
    }

    override fun loadVideoDetails(
        media: ContentItem,
        callback: (Throwable?, VideoInfo?) -> Unit
    ): Subscription? {
        return mediaRepository
            ?.getPlaybackStream(media)
            ?.flatMap { videoInfo ->
                updateVideoInfo(
                    videoInfo,
                    media
                )
            }
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeOn(Schedulers.io())
            ?.subscribe(VideoInfoStoreObserver(callback,media))
    }

    private class RelatedListObserver(private val callback: (Throwable?, List<CuePoint>?) -> Unit) :
        Observer<List<CuePoint>?> {
        /**
         * Keeps only the latest list; on completion a null or never-received list is reported as
         * an empty list.
         */
        private var cuepoints: List<CuePoint>? = null
        override fun onCompleted() {
            callback(null, if (cuepoints != null) cuepoints else listOf())
        }

        override fun onError(e: Throwable?) {
            callback(e, null)
        }
        override fun onNext(list: List<CuePoint>?) {
            cuepoints = list
        }

    }

    // Episodes know their successor; other content takes the next entry of its category.
    override fun fetchNextContent(callback: (Throwable?, ContentItem?) -> Unit) {
        val activeContent=content
        // With category content [A, B, C] and B active, idx is 2 and C is returned. With C active,
        // getOrNull(3) is null and the error callback fires. An item missing from its own list
        // gives indexOf -1, so idx 0 picks the first entry.
        val idx = if (activeContent != null) activeContent.category.content.indexOf(activeContent) + 1 else -1
        var nextVideoInfo: ContentItem? = null
        // Episodes skip the index and use getNextEpisode; null content takes the else branch and
        // ends with nextVideoInfo null.
        if(content is Episode){
            nextVideoInfo = (content as Episode).getNextEpisode()
        }else{
            // The as? cast turns a non-ContentItem entry into null, which also ends in the error
            // callback.
            nextVideoInfo = content?.category?.content?.getOrNull(idx) as? ContentItem
        }
        if(nextVideoInfo!=null) callback(null,nextVideoInfo)
        else callback(Error("Next video not available"), null)
    }

    override fun saveResumePositionForContent(
        content: ContentItem,
        position: Long,
        callback: ((Throwable?, Any?) -> Unit)?
    ) {
        // The inherited tracker saves first; the repository then receives the same position.
        super.saveResumePositionForContent(content, position, callback)
        mediaRepository?.setMediaPosition(content,position)
    }

    override fun loadRelatedItems(
        media: ContentItem,
        callback: (Throwable?, List<CuePoint>?) -> Unit
    ): Subscription? {
      return  mediaRepository?.getMediaExtras(media)
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeOn(Schedulers.io())
            ?.subscribe(RelatedListObserver(callback))
    }

    /**
     * Starts from the value passed in, replaces it on each emission and reports the latest one on
     * completion.
     */
    private class ElementCaptureObserver(
        private val callback: (Throwable?, VideoInfo?) -> Unit,
        private var element: VideoInfo?
    ) : Observer<VideoInfo> {
        override fun onError(e: Throwable?) {
            e?.printStackTrace()
            callback(e, null)
        }
        override fun onNext(t: VideoInfo?) {
            element = t
        }
        override fun onCompleted() {
            callback(null, element)
        }
    }
}
