/*
 * Loads the full category list from the media service on an IO thread and reports it through a
 * callback on the main thread, keeping the latest list in the categories property. A load that
 * fails or ends with no list clears the service cache and reports an error instead.
 * Single-category content is fetched by passing the category to the service.
 */
package app.ui.subcategory.presenter

import q.a.b.r.j.playback.EmptyCategoryListError
import app.content.related.RelatedPresenter
import app.video.model.MediaService
import app.video.model.ContentItem as VideoCategory
import app.resume.controller.ResumePositionController
import rx.Observable
import rx.Observer
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class SubcategoryPresenter(resumePositionRepository: ResumePositionController,
                           private val contentRepository: MediaService,
                           override var categories: List<VideoCategory>? = null) : RelatedPresenter(resumePositionRepository, contentRepository, categories) {

    override fun loadCategories(callback: (Throwable?, List<VideoCategory>?) -> Unit): Subscription? {
        // The returned Subscription lets the caller cancel the load before the callback fires.
        return contentRepository.getAllCategories()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<List<VideoCategory>> {
                    override fun onNext(t: List<VideoCategory>?) {
                        // Each emission overwrites the previous one, so completion reports only
                        // the last list.
                        categories = t
                    }

                    override fun onCompleted() {
                        // categories is not reset before subscribing, so a completion with no
                        // emission reports the list that was already held.
                        if(categories != null){
                            callback(null, categories)
                        }else{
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

    override fun fetchCategoryItems(category: VideoCategory): Observable<VideoCategory>? {
        return contentRepository.getCategoryById(category)
    }
}
