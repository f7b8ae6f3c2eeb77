/*
 * Presenter for the user's media category list, backed by the MediaService. loadCategories
 * subscribes to getCategories on the IO scheduler and stores each emitted list in categories. On
 * completion or error it reports the last stored list through the callback, and it passes an error
 * on only when no list is stored. fetchCategoryItems returns each category unchanged.
 */
package app.category.presenter

import app.content.related.RelatedPresenter
import app.resume.controller.ResumePositionController
import q.a.b.r.j.playback.EmptyCategoryListError
import app.video.model.ContentItem
import app.video.model.MediaService
import rx.Observable
import rx.Observer
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class CategoryListPresenter (resumePositionRepository: ResumePositionController, contentRepository: MediaService, categories: List<ContentItem>? = null): RelatedPresenter(resumePositionRepository, contentRepository, categories) {

    private val mediaService: MediaService = contentRepository

    /**
     * The list starts as the constructor argument, and the categories property reads and writes
     * it. A list from the constructor or an earlier load therefore counts as loaded when a later
     * load fails.
     */
    private var loadedCategories: List<ContentItem>? = categories

    override var categories: List<ContentItem>?
        get() {
        return loadedCategories
    }
        set(categories) {
        this.loadedCategories = categories
    }

    /**
     * The user's media categories come filled with the downloaded items: each is answered as it is
     * (the catalogue's playlist would add titles that were never downloaded).
     */
    override fun fetchCategoryItems(category: ContentItem): Observable<ContentItem>? {
        return Observable.just(category)
    }

    override fun loadCategories(callback: (Throwable?, List<ContentItem>?) -> Unit): Subscription? {
        // If getCategories returns null, the chain stops, null is returned and the callback is
        // never invoked.
        val observable = mediaService.getCategories()
        return observable?.observeOn(AndroidSchedulers.mainThread())?.subscribeOn(Schedulers.io())?.subscribe(object : Observer<List<ContentItem>> {
            override fun onNext(items: List<ContentItem>?) {
                // Keep the latest list for onCompleted / onError
                categories = items
            }

            override fun onCompleted() {
                val items = categories
                if (items != null) {
                    callback(null, items)
                } else {
                    // If completion arrives with no list stored, the service cache is cleared
                    // before EmptyCategoryListError is reported.
                    mediaService.clearCache()
                    callback(EmptyCategoryListError(), null)
                }
            }

            override fun onError(e: Throwable?) {
                val items = categories
                if (items != null) {
                    callback(null, items)
                } else {
                    // Nothing loaded yet
                    callback(e, null)
                }
            }
        })
    }
}
