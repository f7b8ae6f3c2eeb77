package tv.floatleft.flicore.ui.tubechannel

import android.content.Context
import androidx.annotation.Keep
import app.R
import app.video.model.ChannelContent
import app.shared.core.data.model.MediaItem
import app.ui.base.BaseActivity
import app.ui.base.ScreenBase
import app.shared.core.ui.base.binding.notifyBoundValue
import app.shared.core.ui.base.extensions.getBaseActivity
import app.shared.core.ui.base.extensions.getBaseApplication
import q.a.b.r.channel.ui.TubeChannelScreenView
import app.tubechannel.presenter.TubeChannelPresenter
import tv.floatleft.flicore.ui.springboard.movie.MovieSpringboardScreen

@Keep
class TubeChannelScreen(val channel: ChannelContent?) : ScreenBase<TubeChannelScreenView>() {

    /**
     * Lazy, so the presenter is built on first use, once an activity exists. The repository is
     * passed as null when no base application is found.
     */
    private val tubeChannelPresenter by lazy {
        TubeChannelPresenter(activity as BaseActivity, getBaseApplication()?.contentRepository)
    }

    fun onMediaItemCellClicked(content: MediaItem) {
        navigator.showScreen(MovieSpringboardScreen(content))
    }

    override fun onSubscribe(context: Context?) {
        super.onSubscribe(context)

        // The title uses the subscriptions string, not the channel's name.
        getBaseActivity()?.setTitle(activity.resources.getString(R.string.subscriptions))

        notifyBoundValue(tubeChannelPresenter)
        // The channel is set before attachView, so the presenter already holds it when the view
        // attaches.
        tubeChannelPresenter.setChannel(channel)
        tubeChannelPresenter.attachView(view.channelView)
    }

    override fun createView(context: Context?): TubeChannelScreenView = TubeChannelScreenView(context)
}
