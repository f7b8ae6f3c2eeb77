/*
 * Loads the child categories of currentItem for a row, keeps them in the presenter's item list and
 * reports the result to a callback. The work is subscribed on the IO scheduler and observed on the
 * Android main thread. onCompleted passes the stored list on, or, if it is null, clears the
 * repository cache and reports EmptyCategoryListError. Errors also clear the cache.
 */
package app.ui.resume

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

class ResumeRowPresenter(
    resumePositionRepository: ResumePositionController,
    private val contentRepository: MediaService,
    private var items: List<VideoCategory>? = null,
    var currentItem: VideoCategory? = null
) : RelatedPresenter(resumePositionRepository, contentRepository, items) {

  override fun loadCategories(callback: (Throwable?, List<VideoCategory>?) -> Unit): Subscription? {
    return contentRepository.getCategoryChildren(currentItem)
        ?.observeOn(AndroidSchedulers.mainThread())
        ?.subscribeOn(Schedulers.io())
        ?.subscribe(object : Observer<List<VideoCategory>?> {
          override fun onNext(categories: List<VideoCategory>?) {
            // A null delivery sets the list to null, which onCompleted then reports as empty.
            this@ResumeRowPresenter.categories = categories
          }

          override fun onError(error: Throwable?) {
            contentRepository.clearCache()
            callback.invoke(error, null)
          }

          override fun onCompleted() {
            if (categories != null) callback.invoke(null, categories)
            else {
              // Nothing was delivered: drop the cache and report an empty result.
              contentRepository.clearCache()
              callback.invoke(EmptyCategoryListError(), null)
            }
          }
        })
  }

  override fun fetchCategoryItems(category: VideoCategory): Observable<VideoCategory>? =
      contentRepository.getCategoryCached(category, reload = true)

  override var categories: List<VideoCategory>?
    get() = items
    set(value) {
      items = value
    }
}
