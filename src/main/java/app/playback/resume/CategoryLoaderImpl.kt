/*
 * Fetches a category from the MediaService and reports the outcome through a callback. The fetch
 * runs on the IO scheduler and results arrive on the Android main thread. An observer keeps only
 * the last emitted item and reports once, on completion or on error. It reports an error when the
 * category has an empty content list.
 */
package app.playback.resume

import app.resume.controller.ResumePositionController
import q.a.b.r.j.playback.NoCategoryContentError
import q.a.b.r.j.playback.RepositoryPlaybackTracker
import app.video.model.ContentItem
import app.video.model.MediaService
import rx.Observable
import rx.Observer
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class CategoryLoaderImpl(resumePositionRepository: ResumePositionController,
                         private val contentRepository: MediaService)
    : RepositoryPlaybackTracker(resumePositionRepository), CategoryLoader {

    private var currentCategory: ContentItem? = null

    private fun fetchCategory(category: ContentItem): Observable<ContentItem>? {
        return contentRepository.fetchCategory(category, false)
    }

    override fun loadCategory(category: ContentItem, callback: (Throwable?, ContentItem?) -> Unit): Subscription? {
        // If the repository gives no observable, this returns null and the callback is never
        // called.
        return fetchCategory(category)
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeOn(Schedulers.io())
                ?.subscribe(object : Observer<ContentItem> {
                    // This is local to each subscription, so concurrent loads do not overwrite
                    // each other's result.
                    private var currentCategory: ContentItem? = null
                    override fun onNext(category: ContentItem?) { currentCategory = category }
                    override fun onCompleted() {
                        // If onNext never fired, this is null and the callback receives (null,
                        // null). Only a non-null, empty content list becomes
                        // NoCategoryContentError.
                        if (currentCategory?.content?.isEmpty() == true) {
                            callback(NoCategoryContentError(), null)
                        } else {
                            callback(null, currentCategory)
                        }
                    }
                    override fun onError(e: Throwable?) { callback(e, null) }
                })
    }
}
