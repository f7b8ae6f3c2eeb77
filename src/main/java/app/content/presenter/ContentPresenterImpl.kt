/*
 * Implements the presenter by subscribing to MediaService streams on the io scheduler and
 * delivering results on the Android main thread. Small Observer classes turn each stream into the
 * caller's callback. searchCategories stores the fetched list in the mutable categories field, and
 * loadNextPage pages through that field. Paging therefore reports EmptyCategoryListError until a
 * search has completed with a non-empty list. Failed auth and search requests clear the repository
 * cache before reporting.
 */
package app.content.presenter

import q.a.b.r.j.playback.EmptyCategoryListError
import q.a.b.r.j.playback.RepositoryPlaybackTracker
import app.config.getThemeConfig
import app.resume.controller.ResumePositionController
import app.video.model.ContentItem
import app.video.model.ContentItem2
import app.video.model.MediaService
import app.video.model.PlaybackRequest
import rx.Observable
import rx.Observer
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import tv.floatleft.flicore.config.FLIConfigModel

class ContentPresenterImpl(
    resumePositionRepository: ResumePositionController,
    private val contentRepository: MediaService,
    var categories: List<ContentItem>? = null
) : RepositoryPlaybackTracker(resumePositionRepository), ContentPresenter {

    /**
     * Reads the repository each time it is accessed, so the value can change between reads.
     */
    override val isAvailable: Boolean
        get() {
            return contentRepository.hasPendingSync()
        }

    override fun observeAuthState(callback: (Throwable?, Boolean?) -> Unit): Subscription {
        // Each raw emission goes only to contentRepository.onResult; the callback fires once, at
        // completion, based on isLoggedIn at that moment, or on error.
        return contentRepository.getRawData()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : Observer<Any?> {
                override fun onNext(t: Any?) {
                    t?.let { contentRepository.onResult(it) }
                }

                override fun onError(e: Throwable?) {
                    contentRepository.clearCache()
                    callback.invoke(e, null)
                }

                override fun onCompleted() {
                    val hasPendingSync: Boolean = contentRepository.isLoggedIn()
                    // Success is reported only as true. Without a login the result is
                    // EmptyCategoryListError.
                    if (hasPendingSync) {
                        callback.invoke(
                            null,
                            hasPendingSync
                        )
                    } else {
                        contentRepository.clearCache()
                        callback.invoke(EmptyCategoryListError(), null)
                    }
                }
            })
    }

    /**
     * Returns null when the repository returns no observable; in that case the callback is never
     * invoked.
     */
    override fun searchCategories(deepLink: String?, callback: (Throwable?, List<ContentItem>?) -> Unit): Subscription? {
        return contentRepository.searchCategories(deepLink)
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeOn(Schedulers.io())
            ?.subscribe(object : Observer<List<ContentItem>?> {
                override fun onNext(t: List<ContentItem>?) {
                    // Only the last emitted list is kept, and it overwrites the field that
                    // loadNextPage reads, even when it is null.
                    categories = t
                }

                override fun onError(e: Throwable?) {
                    contentRepository.clearCache()
                    callback.invoke(e, null)
                }

                // A null list at completion, including when nothing was emitted, clears the cache
                // and reports EmptyCategoryListError; an empty non-null list is still delivered as
                // success.
                override fun onCompleted() {
                    categories?.let {
                        callback.invoke(null, it)
                    } ?: run {
                        contentRepository.clearCache()
                        callback.invoke(EmptyCategoryListError(), null)
                    }
                }
            })
    }

    override fun loadNextPage(page: Int, callback: (Throwable?, ContentItem?) -> Unit): Subscription? {
        // The page size is fixed at 5 and page is used as a start index, not a page number: page
        // 10 covers categories 10 to 14.
        return fetchCategories(page, 5, categories, callback)
    }

    override fun filterOptions(content: ContentItem2?, options: ArrayList<Map.Entry<String, FLIConfigModel.MenuItem>>, callback: (ArrayList<Map.Entry<String, FLIConfigModel.MenuItem>>) -> Unit) {
        // The returned Subscription is not kept, so the caller cannot cancel this request.
        contentRepository.filterOptions(content, options)
            .observeOn(AndroidSchedulers.mainThread())
            ?.subscribeOn(Schedulers.io())
            ?.subscribe(OptionsObserver(callback, options))
    }

    override fun checkContent(content: ContentItem2, callback: (Throwable?, Boolean?) -> Unit) {
        // Subscribes to removeFromFavorites; ContentCheckObserver hands the emitted Boolean
        // straight to the callback.
        contentRepository.removeFromFavorites(content)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(ContentCheckObserver(callback, content))
    }

    override fun prepareContent(content: ContentItem2, callback: (Throwable?, Boolean?) -> Unit) {
        // Subscribes to addToFavorites; ContentPrepareObserver hands the emitted Boolean straight
        // to the callback.
        contentRepository.addToFavorites(content)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(ContentPrepareObserver(callback, content))
    }

    override fun resolveDeepLink(deepLinkItem: PlaybackRequest, categories: List<ContentItem>?): PlaybackRequest {
        return contentRepository.resolveDeepLink(deepLinkItem, categories)
    }

    override fun loadCategoryItems(categories: List<ContentItem>?, callback: (Throwable?, ContentItem?) -> Unit): Subscription? {
        // The first page starts at index 0 and takes its size from the theme's category paging
        // config.
        return fetchCategories(0, getThemeConfig().categoryPaging().initialCount(), categories, callback)
    }

    override fun loadCategoryItem(categoryItem: ContentItem, index: Int, callback: (Throwable?, ContentItem?) -> Unit) {
        // Each emitted detail item reaches the callback through CategoryItemObserver.
        contentRepository.getCategoryDetail(categoryItem)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(CategoryItemObserver(callback))
    }

    // Loads up to [limit] categories starting at [start]; an out-of-range start yields an empty page.
    private fun fetchCategories(
        start: Int,
        limit: Int,
        categories: List<ContentItem>?,
        callback: (Throwable?, ContentItem?) -> Unit
    ): Subscription? {
        // Stays null when categories are null or empty, because the error is then reported
        // synchronously and nothing is subscribed.
        var subscription: Subscription? = null
        categories?.let {
            if (it.isEmpty()) {
                callback.invoke(EmptyCategoryListError(), null)
            } else {
                val end: Int = start + limit
                val pagedCategories: List<ContentItem> = when {
                    // A start equal to size passes this check, and the last branch then yields an
                    // empty subList.
                    start < 0 || it.size < start -> {
                        listOf()
                    }
                    // end < 0 catches Int overflow of start + limit, and a short tail is clamped
                    // to size: with 12 items, start 10 and limit 5 give indices 10 and 11.
                    end < 0 || it.size < end -> {
                        it.subList(start, it.size)
                    }
                    else -> {
                        it.subList(start, end)
                    }
                }
                // All category requests in the page run together through merge.
                // EmptyCategoriesObserver ignores the items and decides the outcome only at
                // completion. An empty page completes at once, and because all() is true on an
                // empty list, it reports NoCategoryContentError.
                subscription = Observable.merge(pagedCategories.map {
                    observeCategory(it)
                })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                        EmptyCategoriesObserver(
                            pagedCategories,
                            callback
                        )
                    )
            }
        } ?:run {
            callback.invoke(EmptyCategoryListError(), null)
        }
        return subscription
    }

    /**
     * Returns the repository's page stream for one category; fetchCategories calls it for every
     * category in the page, always passing true.
     */
    fun observeCategory(categoryItem: ContentItem): Observable<ContentItem>? {
        return contentRepository.loadCategoryPage(categoryItem, true)
    }
}
