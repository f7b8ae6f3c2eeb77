/*
 * Loads the popular categories for a row, stores them in the presenter's item list and reports the
 * outcome to a callback. The request is subscribed on the IO scheduler and observed on the Android
 * main thread. Each onNext replaces the stored list. onCompleted or onError then reports it, and
 * the repository cache is cleared when the result is missing or failed.
 */
package app.ui.recent

import app.content.related.RelatedPresenter
import app.resume.controller.ResumePositionController
import q.a.b.r.j.playback.EmptyCategoryListError
import app.video.model.MediaService
import app.video.model.ContentItem as VideoCategory
import rx.Observable
import rx.Observer
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class RecentRowPresenter(
    resumePositionRepository: ResumePositionController,
    private val contentRepository: MediaService,
    private var items: List<VideoCategory>? = null
) : RelatedPresenter(resumePositionRepository, contentRepository, items) {

    /**
     * Returns null and never calls the callback when the repository yields no observable.
     */
    override fun loadCategories(callback: (Throwable?, List<VideoCategory>?) -> Unit): Subscription? {
        return contentRepository.getPopularCategories()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeOn(Schedulers.io())
            ?.subscribe(object : Observer<List<VideoCategory>?> {
                override fun onNext(categories: List<VideoCategory>?) {
                    this@RecentRowPresenter.categories = categories
                }

                override fun onCompleted() {
                    // categories is the presenter's property, so a list kept from the constructor
                    // or an earlier load counts as a result even when this load delivered nothing.
                    if (categories != null) callback.invoke(null, categories)
                    else {
                        // Nothing was delivered: drop the cache and report an empty result.
                        contentRepository.clearCache()
                        callback.invoke(EmptyCategoryListError(), null)
                    }
                }

                override fun onError(error: Throwable?) {
                    contentRepository.clearCache()
                    callback.invoke(error, null)
                }
            })
    }

    override fun fetchCategoryItems(category: VideoCategory): Observable<VideoCategory>? =
        contentRepository.getCategoryTree(category, true)

    override var categories: List<VideoCategory>?
        get() = items
        set(value) {
            items = value
        }
}
