/*
 * Backs a series springboard by loading an item's details, its related content and a category's
 * items from the media service. Each request is subscribed on the IO scheduler and delivered on
 * the Android main thread. Per-call observers keep the last emitted value and invoke the callback
 * once, when the stream completes or fails. Only the related-content observer prints errors, and
 * metadata loading falls back to the interface's empty default, so its callback is never called.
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
 * An implementation of [ContentPresenter] which also refreshes content through the content repository
 */
class SeriesSpringboardPresenter(
        resumePositionRepository: ResumePositionController,
        private val contentRepository: MediaService
) : CacheImpl(resumePositionRepository), ContentPresenter {
    override fun loadMediaItem(content : ContentItem2, callback: (Throwable?, ContentItem2?) -> Unit) {
        contentRepository.getMediaDetails(content)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(ItemObserver(callback))
    }

    override fun refreshContent(content: ContentItem2, callback: (Throwable?, ContentItem2?) -> Unit) {
        // A completion with no item still counts as success and passes a null item with a null
        // error.
        contentRepository.getMediaRelated(content)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(ErrorLoggingItemObserver(callback))
    }

    override fun loadCategory(category: ContentItem, callback: (Throwable?, ContentItem?) -> Unit) {
        // If getCategoryItems returns null, the ?. chain skips subscribing and the callback is
        // never called.
        contentRepository.getCategoryItems(category, false)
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

    class ErrorLoggingItemObserver(private val callback: (Throwable?, ContentItem2?) -> Unit) : Observer<ContentItem2?> {

        var mediaItem : ContentItem2? = null
        override fun onNext(item: ContentItem2?) {
            mediaItem = item
        }

        override fun onCompleted() {
            callback(null, mediaItem)
        }

        override fun onError(e: Throwable?) {
            e?.printStackTrace()
            callback(e, null)
        }
    }

    class CategoryObserver(private val callback: (Throwable?, ContentItem?) -> Unit, private val category: ContentItem) : Observer<ContentItem?> {

        /**
         * Seeded with the requested category, so completion without emissions checks its own
         * content; a category already holding items succeeds unchanged.
         */
        var currentCategory : ContentItem = category

        override fun onNext(item: ContentItem?) {
            if (item != null)
                currentCategory = item
        }

        override fun onCompleted() {
            // An empty content list is reported as NoCategoryContentError with a null category,
            // never as success.
            if (currentCategory.content.isEmpty())
                callback(NoCategoryContentError(), null)
            else callback(null, currentCategory)
        }

        override fun onError(e: Throwable?) {
            callback(e, null)
        }
    }
}
