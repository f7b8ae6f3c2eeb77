/*
 * Loads guide shelves, header metadata and tag lists from a MediaService. Each request runs on the
 * io scheduler and delivers its result on the Android main thread. Every load subscribes a small
 * nested Observer, which turns Rx events into callback calls carrying either an error or a value.
 * Playback tracking is inherited from RepositoryPlaybackTracker through the resume position
 * controller.
 */
package q.a.b.r.content

import app.video.model.MediaService
import app.video.model.Shelf
import app.resume.controller.ResumePositionController
import q.a.b.r.j.playback.RepositoryPlaybackTracker
import rx.Observer
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

open class ContentLoaderImpl constructor(resumePositionRepository: ResumePositionController,
                                    private val contentRepository: MediaService) :
    RepositoryPlaybackTracker(resumePositionRepository), ContentLoader {

    override fun loadGuide(guide: Shelf, query: String?, callback: (Throwable?, Shelf?) -> Unit): Subscription {
        // The passed guide is emptied first. On success the callback returns this same Shelf
        // instance rather than an emitted value, so it carries whatever contents it holds at
        // completion.
        guide.content.clear()
        return contentRepository.getGuideByKey(guide, query)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(GuideObserver(callback, guide))
    }

    /**
     * Succeeds only on completion, so callers get one success call however many items are emitted.
     * An error yields a null Shelf, and no success call follows it.
     */
    class GuideObserver(private val callback: (Throwable?, Shelf?) -> Unit, private val guide: Shelf) :
        Observer<Shelf> {
        override fun onError(e: Throwable?) {
            callback(e, null)
        }

        /**
         * Emitted shelves are ignored on purpose; the result is the guide captured in the
         * constructor.
         */
        override fun onNext(t: Shelf?) {}

        override fun onCompleted() {
            callback(null, guide)
        }
    }

    override fun loadMetadata(callback: (Throwable?, Map<String, String>?) -> Unit): Subscription {
        return contentRepository.getHeaders()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(OtherMapObserver(callback))
    }

    class OtherMapObserver(private val callback: (Throwable?, Map<String, String>?) -> Unit) :
        Observer<Map<String, String>> {
        override fun onError(e: Throwable?) {
            callback(e, null)
        }

        /**
         * Calls back once per emitted map, so a source emitting two maps triggers two success
         * calls; completion adds none.
         */
        override fun onNext(t: Map<String, String>?) {
            callback(null, t)
        }

        override fun onCompleted() {

        }
    }

    override fun loadCategories(callback: (Throwable?, List<String>?) -> Unit): Subscription {
        return contentRepository.getTags()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(CategoryObserver(callback))
    }

    class CategoryObserver(private val callback: (Throwable?, List<String>?) -> Unit) :
        Observer<List<String>> {
        override fun onError(e: Throwable?) {
            callback(e, null)
        }

        /**
         * Like OtherMapObserver, each emitted list is passed on as it arrives and completion is
         * silent.
         */
        override fun onNext(t: List<String>?) {
            callback(null, t)
        }

        override fun onCompleted() {

        }
    }

}
