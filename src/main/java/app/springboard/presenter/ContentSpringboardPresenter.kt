/*
 * Loads a media item or a category from the media service and hands the result to a plain
 * callback. Each load subscribes on the IO scheduler and delivers on the Android main thread.
 * There, a small observer keeps the last emitted value and reports it, or the error, once the
 * stream ends. Metadata loading and content refresh are not overridden, so the interface's empty
 * defaults apply and their callbacks are never invoked.
 */
package app.springboard.presenter

import q.a.b.r.config.cache.CacheImpl
import q.a.b.r.j.playback.NoCategoryContentError
import app.resume.controller.ResumePositionController
import app.video.model.ContentItem
import app.video.model.ContentItem2
import app.video.model.MediaService
import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * A simplified implementation of [ContentPresenter] which manages loading content data from the content repository
 */
class ContentSpringboardPresenter(
        resumePositionRepository: ResumePositionController,
        private val contentRepository: MediaService
) : CacheImpl(resumePositionRepository), ContentPresenter {

    override fun loadMediaItem(content : ContentItem2, callback: (Throwable?, ContentItem2?) -> Unit) {
        contentRepository.updateMedia(content)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(ItemObserver(callback))
    }

    override fun loadCategory(category: ContentItem, callback: (Throwable?, ContentItem?) -> Unit) {
        // When the service returns null, the ?. chain makes no subscription and the callback is
        // never called.
        contentRepository.getCategoryPage(category, false)
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeOn(Schedulers.io())
                ?.subscribe(CategoryObserver(callback, category))
    }

    class ItemObserver(private val callback: (Throwable?, ContentItem2?) -> Unit) : Observer<ContentItem2?> {

        var mediaItem : ContentItem2? = null

        override fun onNext(item: ContentItem2?) {
            mediaItem = item
        }

        override fun onCompleted() {
            callback(null, mediaItem)
        }

        override fun onError(e: Throwable?) {
            callback(e, null)
        }
    }

    class CategoryObserver(private val callback: (Throwable?, ContentItem?) -> Unit, private val category: ContentItem) : Observer<ContentItem?> {

        /**
         * Starts as the requested category, so a stream that completes without emitting still has
         * its content checked. For example, an empty input category with no emissions reports
         * NoCategoryContentError.
         */
        var currentCategory : ContentItem = category

        override fun onNext(item: ContentItem?) {
            if (item != null)
                currentCategory = item
        }

        override fun onCompleted() {
            if (currentCategory.content.isEmpty())
                callback(NoCategoryContentError(), null)
            else callback(null, currentCategory)
        }

        override fun onError(e: Throwable?) {
            callback(e, null)
        }
    }
}
