/*
 * Fetches categories and their items from a MediaService on the io scheduler and delivers each
 * outcome on the Android main thread through (error, value) callbacks. loadCategories fills the
 * categories property, and loadMoreItems pages through that property, so it works only once the
 * property is set by loadCategories or the constructor. Each page slices the list, merges one
 * fetch per category and is judged on completion by whether any category in the slice has content.
 * Failed category loads and session checks clear the repository cache before the callback runs.
 */
package app.content.related

import app.config.getThemeConfig
import app.resume.controller.ResumePositionController
import app.video.model.ContentItem
import app.video.model.ContentItem2
import app.video.model.MediaService
import app.video.model.PlaybackRequest
import q.a.b.r.j.playback.EmptyCategoryListError
import q.a.b.r.j.playback.NoCategoryContentError
import q.a.b.r.j.playback.RepositoryPlaybackTracker
import rx.Observable
import rx.Observer
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

open class RelatedPresenter(resumePositionRepository: ResumePositionController,
                       private val contentRepository: MediaService,
                       open var categories: List<ContentItem>? = null)
    : RepositoryPlaybackTracker(
        resumePositionRepository),
        RelatedContract {

    /**
     * Each emitted list replaces categories, so the last one wins. A null emission leaves it null,
     * and completion then reports EmptyCategoryListError. If getRecentCategories returns null,
     * nothing is subscribed, null is returned and the callback never runs.
     */
    override fun loadCategories(callback: (Throwable?, List<ContentItem>?) -> Unit): Subscription? {

        val subscription = contentRepository.getRecentCategories()
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeOn(Schedulers.io())
                ?.subscribe(object : Observer<List<ContentItem>> {

                    override fun onNext(content: List<ContentItem>?) {
                        categories = content
                    }

                    override fun onCompleted() {
                        if (categories != null) {
                            callback(null, categories)
                        } else {
                            contentRepository.clearCache()
                            callback(EmptyCategoryListError(), null)
                        }
                    }

                    override fun onError(e: Throwable?) {
                        contentRepository.clearCache()
                        callback(e, null)
                    }
                })


        return subscription
    }

    /**
     * The first page starts at index 0, uses the theme's configured initial count, and slices the
     * list passed in rather than the stored property.
     */
    override fun loadInitialItems(categories: List<ContentItem>?, callback: (Throwable?, ContentItem?) -> Unit): Subscription? {
        return fetchCategories(0, getThemeConfig().categoryPaging().initialCount(), categories, callback)
    }

    // Loads the categories in [start, start + limit), clamped to the end of the list
    private fun fetchCategories(start: Int, limit: Int, categories: List<ContentItem>?, callback: (Throwable?, ContentItem?) -> Unit): Subscription? {

        val contentSubscription: Subscription? =
                if (categories?.isNotEmpty() == true) {
                    val endIndex = start + limit
                    val stopIndex = categories.size
                    // With 8 categories, start 5 and limit 5 give endIndex 10, which is past size
                    // 8, so the slice is subList(5, 8). Start 9 yields an empty list. A negative
                    // endIndex, as when start + limit overflows Int, is clamped the same way.
                    val subList = when {
                        start < 0 || stopIndex < start -> listOf<ContentItem>()
                        endIndex < 0 || stopIndex < endIndex -> categories.subList(start, stopIndex)
                        else -> categories.subList(start, endIndex)
                    }
                    // Merging an empty slice completes at once, so the observer reports
                    // NoCategoryContentError. Emitted items are ignored; only completion or the
                    // first error reaches the callback.
                    Observable.merge(subList.map { category -> fetchCategoryItems(category) })
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe(
                                    CategoryEmptyObserver(subList, callback))
                } else {
                    // A null or empty list fails synchronously on the caller's thread, with no
                    // subscription.
                    callback(EmptyCategoryListError(), null)
                    null
                }

        return contentSubscription
    }

    open fun fetchCategoryItems(category: ContentItem): Observable<ContentItem>? {
        return contentRepository.fetchCategory(category, true)
    }

    override fun isAvailable(): Boolean {
        return contentRepository.hasPendingSync()
    }

    override fun resolveDeepLink(item: PlaybackRequest, categories: List<ContentItem>?): PlaybackRequest {
        return contentRepository.resolveDeepLink(item, categories)
    }

    /**
     * Each detail emission reaches the callback as a success. Completion sends nothing, so a
     * stream that completes without emitting never calls back.
     */
    override fun selectItem(savedCategory: ContentItem, position: Int, callback: (Throwable?, ContentItem?) -> Unit) {

        contentRepository.getCategoryDetail(savedCategory)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(ItemCallbackObserver(callback))
    }

    /**
     * Login is checked only after every non-null raw item has been passed to onResult.
     */
    override fun observeSession(callback: (Throwable?, Boolean?) -> Unit): Subscription {
        return contentRepository.getRawData()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<Any?> {
                    override fun onError(e: Throwable?) {
                        contentRepository.clearCache()
                        callback(e, null)
                    }

                    override fun onCompleted() {
                        // The callback only ever receives true. Not being logged in is reported as
                        // EmptyCategoryListError after the cache is cleared.
                        val hasPendingSync = contentRepository.isLoggedIn()
                        if (hasPendingSync) {
                            callback(null, hasPendingSync)
                        } else {
                            contentRepository.clearCache()
                            callback(EmptyCategoryListError(), null)
                        }
                    }

                    override fun onNext(data: Any?) {
                        data?.let { contentRepository.onResult(it) }
                    }
                })
    }

    override fun addContent(content: ContentItem2, callback: (Throwable?, Boolean?) -> Unit) {

        contentRepository.addToFavorites(content)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(ContentBooleanObserver(callback))
    }

    override fun removeContent(savedContent: ContentItem2, callback: (Throwable?, Boolean?) -> Unit) {

        contentRepository.removeFromFavorites(savedContent)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(BooleanResultObserver(callback))
    }

    /**
     * Maps a ContentItem stream to callbacks: one success call per emission, one error call on
     * failure, and nothing on completion.
     */
    private class ItemCallbackObserver(private val callback: (Throwable?, ContentItem?) -> Unit) : Observer<ContentItem> {

        override fun onNext(category: ContentItem?) {
            callback(null, category)
        }

        override fun onError(e: Throwable?) {
            callback(e, null)
        }

        override fun onCompleted() {}
    }

    /**
     * Because onNext discards emissions, the completion check reads the content of the slice's own
     * ContentItem objects.
     */
    private class CategoryEmptyObserver(private val subList: List<ContentItem>,
                                        private val callback: (Throwable?, ContentItem?) -> Unit?) : Observer<ContentItem> {

        override fun onNext(category: ContentItem?) {
        }

        override fun onCompleted() {
            // A slice of three categories where one has content yields (null, null); if all three
            // are empty, the result is NoCategoryContentError. Success carries no item.
            val hasContent = subList.any { it.content.isNotEmpty() }
            if (!hasContent) {
                callback(NoCategoryContentError(), null)
            } else {
                callback(null, null)
            }
        }

        /**
         * Under Rx rules, onCompleted does not follow an error, so no content check happens.
         */
        override fun onError(e: Throwable?) {
            e?.printStackTrace()
            callback(e, null)
        }
    }

    /**
     * Forwards each emission as a Boolean result and any error as (error, null); it behaves the
     * same as BooleanResultObserver, which removeContent uses.
     */
    private class ContentBooleanObserver(
            private val callback: (Throwable?, Boolean?) -> Unit?) : Observer<Any?> {

        fun notifyResult(result: Boolean) {
            callback(null, result)
        }

        override fun onNext(result: Any?) {
            notifyResult(result as Boolean)
        }

        override fun onError(e: Throwable?) {
            callback(e, null)
        }

        override fun onCompleted() {}
    }

    private class BooleanResultObserver(private val callback: (Throwable?, Boolean?) -> Unit?) : Observer<Any?> {

        fun notifyResult(result: Boolean) {
            callback(null, result)
        }

        override fun onNext(result: Any?) {
            notifyResult(result as Boolean)
        }

        override fun onError(e: Throwable?) {
            callback(e, null)
        }

        override fun onCompleted() {}
    }


    /**
     * Pages the stored categories in fixed steps of five from offset. An offset past the end gives
     * NoCategoryContentError; a null list gives EmptyCategoryListError.
     */
    override fun loadMoreItems(offset: Int, callback: (Throwable?, ContentItem?) -> Unit): Subscription? {
        return fetchCategories(offset, 5, categories, callback)
    }
}
