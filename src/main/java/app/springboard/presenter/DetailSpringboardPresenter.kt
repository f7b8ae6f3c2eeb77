/*
 * Backs a detail springboard by fetching header metadata, a media item's info, its related content
 * and a category page from the media service. Every request subscribes on the IO scheduler and
 * delivers on the Android main thread. An observer remembers the last onNext value and calls the
 * callback once, on completion or on error. Metadata and related-content failures also print their
 * stack trace, and category results with no content become NoCategoryContentError.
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
 * An implementation of [ContentPresenter] which also loads metadata and refreshes content
 */
class DetailSpringboardPresenter(
        resumePositionRepository: ResumePositionController?,
        private val contentRepository: MediaService
) : CacheImpl(resumePositionRepository), ContentPresenter {

    /**
     * Reports the map from getHeaders, or null if the stream completes without emitting one.
     */
    override fun loadMetadata(callback: (Throwable?, Map<String, String>?) -> Unit) {
        contentRepository
                .getHeaders()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(MetadataObserver(callback))
    }

    override fun loadMediaItem(content : ContentItem2, callback: (Throwable?, ContentItem2?) -> Unit) {
        contentRepository.getMediaInfo(content)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(ItemObserver(callback))
    }

    /**
     * Delivers the last item emitted by getMediaRelated, or null with no error if none arrived, so
     * callers must handle a null success.
     */
    override fun refreshContent(content: ContentItem2, callback: (Throwable?, ContentItem2?) -> Unit) {
        contentRepository.getMediaRelated(content)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(ErrorLoggingItemObserver(callback))
    }

    override fun loadCategory(category: ContentItem, callback: (Throwable?, ContentItem?) -> Unit) {
        // A null return from fetchCategory means nothing is subscribed and the callback never
        // fires.
        contentRepository.fetchCategory(category, false)
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeOn(Schedulers.io())
            ?.subscribe(CategoryObserver(callback, category))
    }

    class ItemObserver(private val callback: (Throwable?, ContentItem2?) -> Unit) : Observer<ContentItem2?> {

        var mediaItem : ContentItem2? = null
        /**
         * onNext overwrites the stored item, so if several items arrive only the last one reaches
         * the callback.
         */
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

    class MetadataObserver(private val callback: (Throwable?, Map<String, String>?) -> Unit)  : Observer<Map<String, String>> {

        var metadata : Map<String,String>? = null
        /**
         * Null emissions are stored too and replace any earlier map.
         */
        override fun onNext(metadata: Map<String,String>?) {
            this.metadata =  metadata
        }

        override fun onCompleted() {
            callback(null, metadata)
        }

        override fun onError(e: Throwable?) {
            e?.printStackTrace()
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

        var currentCategory : ContentItem = category

        /**
         * Null emissions are ignored, keeping the previous category instead of clearing it.
         */
        override fun onNext(item: ContentItem?) {
            if (item != null)
                currentCategory = item
        }

        override fun onCompleted() {
            // Checked only on completion, so the final category's content alone decides between
            // error and success. For example, a page with items followed by an empty one yields
            // the error.
            if (currentCategory.content.isEmpty())
                callback(NoCategoryContentError(), null)
            else callback(null, currentCategory)
        }

        override fun onError(e: Throwable?) {
            callback(e, null)
        }
    }


}
