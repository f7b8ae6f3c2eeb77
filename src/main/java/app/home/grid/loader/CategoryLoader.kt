/*
 * Loads the categories related to a selected category, and each category's feed, from MediaService
 * on top of RelatedPresenter. loadCategories subscribes on the io scheduler and delivers on the
 * main thread. It keeps the last emitted list in the inherited categories field and passes that
 * list to the callback when the stream completes. A null result or an error clears the repository
 * cache and passes an error to the callback instead. The selected category can be changed between
 * loads.
 */
package app.home.grid.loader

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

class CategoryLoader(
    resumePositionRepository: ResumePositionController,
    private val contentRepository: MediaService,
    categories: List<ContentItem>? = null,
    private var selectedCategory: ContentItem? = null
) : RelatedPresenter(resumePositionRepository, contentRepository, categories) {

    override fun loadCategories(callback: (Throwable?, List<ContentItem>?) -> Unit): Subscription? {
        // If getCategoryRelated returns null, this returns null and the callback is never invoked.
        return contentRepository.getCategoryRelated(selectedCategory)
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeOn(Schedulers.io())
            ?.subscribe(object : Observer<List<ContentItem>> {
                // Each emission overwrites the field, so only the last list reaches the callback.
                override fun onNext(data: List<ContentItem>?) {
                    categories = data
                }

                override fun onCompleted() {
                    // If nothing was emitted, this still holds whatever list it had before the
                    // load. An empty list counts as success; only null produces
                    // EmptyCategoryListError.
                    categories
                        ?.also { callback(null, it) }
                        ?: run {
                            contentRepository.clearCache()
                            callback(EmptyCategoryListError(), null)
                        }
                }

                override fun onError(e: Throwable?) {
                    contentRepository.clearCache()
                    callback(e, null)
                }
            })
    }

    override fun fetchCategoryItems(category: ContentItem): Observable<ContentItem>? {
        return contentRepository.getCategoryFeed(category, true)
    }

    fun getSelectedCategory(): ContentItem? {
        return selectedCategory
    }

    /**
     * Only later loadCategories calls see the change, because the value is read when the request
     * is made.
     */
    fun setSelectedCategory(selectedCategory: ContentItem?) {
        this.selectedCategory = selectedCategory
    }
}
