/*
 * Shows one channel's content. The lazily built presenter is given the channel and then attached
 * to the view's channelView. Tapping an item opens its movie springboard screen.
 */
package tv.floatleft.flicore.ui.tubechannel

import android.content.Context
import androidx.annotation.Keep
import app.R
import app.video.model.ChannelContent
import app.video.model.ContentItem2 as MediaItem
import app.ui.base.BaseActivity
import app.ui.base.ScreenBase
import app.ui.mvp.base.notifyBoundValue
import app.ui.dialogs.baseActivity
import app.ui.dialogs.baseApplication
import q.a.b.r.channel.ui.TubeChannelScreenView
import app.tubechannel.presenter.TubeChannelPresenter
import tv.floatleft.flicore.ui.springboard.movie.MovieSpringboardScreen

@Keep
class TubeChannelScreen(val channel: ChannelContent?) : ScreenBase<TubeChannelScreenView>() {

    private val tubeChannelPresenter by lazy {
        // Lazy, so the activity cast and the session lookup wait for first use. The session is
        // null when there is no base application.
        TubeChannelPresenter(activity as BaseActivity, baseApplication?.session)
    }

    fun onMediaItemCellClicked(content: MediaItem) {
        navigator.goTo(MovieSpringboardScreen(content))
    }

    override fun onSubscribe(context: Context?) {
        super.onSubscribe(context)

        baseActivity?.setTitle(activity.resources.getString(R.string.subscriptions))

        notifyBoundValue(this, tubeChannelPresenter)
        // The channel is handed over before attachView, so the presenter already holds it when the
        // view connects. The channel may be null.
        tubeChannelPresenter.content = channel
        tubeChannelPresenter.attachView(view.channelView)
    }

    /**
     * The context is passed through as is, null included.
     */
    override fun createView(context: Context?): TubeChannelScreenView = TubeChannelScreenView(context)
}
