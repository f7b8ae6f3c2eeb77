/*
 * Loads a channel's media for a TubeChannelView. When a view attaches, it shows the loading
 * indicator and the current content. It then queries media by genre for that content on the IO
 * scheduler and hands each result list to the view on the main thread. The indicator is hidden on
 * completion or error.
 */
package app.tubechannel.presenter

import app.tubechannel.view.TubeChannelView
import app.ui.base.BaseActivity
import app.ui.mvp.base.Binder
import app.ui.mvp.base.BasePresenter
import app.video.model.ChannelContent
import app.video.model.ContentItem2
import app.video.model.MediaService
import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import tv.floatleft.flicore.ui.tubechannel.TubeChannelScreen

class TubeChannelPresenter(private val activity: BaseActivity, private val contentRepository: MediaService?): BasePresenter<TubeChannelView, ContentHolder>(activity), ContentHolder, Binder<TubeChannelScreen> {

    override var content: ChannelContent? = null

    override var binding: TubeChannelScreen? = null

    override fun attach(value: TubeChannelScreen?) {
        binding = value
    }

    private fun loadContent() {
        // If the repository or its result is null, nothing is subscribed and the indicator shown
        // in onViewAttached stays visible.
        contentRepository?.getMediaByGenre(content)?.observeOn(AndroidSchedulers.mainThread())?.subscribeOn(Schedulers.io())?.subscribe(object : Observer<List<ContentItem2>> {
            override fun onError(e: Throwable?) {
                activity.hideLoading()
                e?.printStackTrace()
            }

            override fun onCompleted() {
                activity.hideLoading()
            }

            override fun onNext(t: List<ContentItem2>?) {
                view?.showItems(t)
            }
        })
    }

    override fun onViewAttached(view: TubeChannelView) {
        super.onViewAttached(view)
        activity.showLoading()
        // content must be set before the view attaches, because both this call and loadContent
        // read it at this point.
        view.showContent(content)
        loadContent()
    }
}
