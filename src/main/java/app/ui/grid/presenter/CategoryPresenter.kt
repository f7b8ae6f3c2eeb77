/*
 * Loads the child categories of selectedCategory, and pages of a category's items, through
 * MediaService, extending RelatedPresenter with the same repository. loadCategories runs on the IO
 * scheduler and delivers on the main thread. It keeps the latest emitted list in categories and
 * calls back once, on error or on completion. An error, or a completion while categories is still
 * null, clears the repository cache before the callback runs.
 */
package app.ui.grid.presenter

import app.content.related.RelatedPresenter
import app.resume.controller.ResumePositionController
import app.video.model.ContentItem
import app.video.model.MediaService
import q.a.b.r.j.playback.EmptyCategoryListError
import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class CategoryPresenter(resumePositionRepository: ResumePositionController,
                        private val contentRepository: MediaService,
                        categories: List<ContentItem>? = null,
                        var selectedCategory: ContentItem? = null) : RelatedPresenter(resumePositionRepository,
                                                              contentRepository,
                                                              categories) {

    /**
     *   Returns subscription for caller to unsubscribe when appropriate, or null
     */
    override fun loadCategories(callback: (error: Throwable?, result: List<ContentItem>?) -> Unit) =
        contentRepository.getCategoryChildren(selectedCategory)
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeOn(Schedulers.io())
                ?.subscribe(object : Observer<List<ContentItem>> {
                    // Each emission replaces categories, so only the last list reaches the
                    // callback.
                    override fun onNext(c: List<ContentItem>?) {
                        categories= c
                    }

                    override fun onError(e: Throwable?) {
                        contentRepository.clearCache()
                        callback(e, null)
                    }

                    override fun onCompleted() {
                        // If nothing was emitted, categories keeps whatever it held before; only
                        // null leads to EmptyCategoryListError, while an empty list is still
                        // reported as a result.
                        categories?.let {items ->
                            callback(null, items)
                        } ?: run {
                            contentRepository.clearCache()
                            callback(EmptyCategoryListError(), null)
                        }
                    }
                })

    override fun fetchCategoryItems(category: ContentItem) =
            contentRepository.getCategoryPage(category, true)

}
