/*
 * Displays a category's content as grid rows, reusing HomeScreen's loading and selection flow with
 * a CategoryPresenter as the interactor. On subscribe it builds that presenter and then either
 * loads content, reloads it or redisplays it, depending on whether content is already loaded and
 * on the grid refresh setting. It also syncs resume positions and listens on the event bus for
 * menu-key events. The navigation config decides where a selected item goes: a second home screen,
 * the video player (with a resume prompt when a saved position exists) or the movie springboard.
 */
package tv.floatleft.flicore.ui.grid

import android.content.Context
import androidx.annotation.Keep
import app.R
import app.base.EventBus
import app.config.colorConfig
import app.config.navigationConfig
import app.ui.SwitchState
import app.ui.dialogs.authenticator
import app.ui.dialogs.autoUnsubscribe
import app.ui.dialogs.baseActivity
import app.ui.dialogs.contentRepository
import app.ui.dialogs.resumePositionRepository
import app.ui.dialogs.showResumePlaybackDialog
import app.ui.grid.GridRowView
import app.ui.grid.presenter.CategoryPresenter
import app.ui.rows2.CategoryRowAdapter2
import app.video.model.ContentItem2
import app.video.model.IndexedContent
import app.video.model.Show as Series
import app.video.model.ContentItem as VideoCategory
import app.video.screen.VideoScreen
import tv.floatleft.flicore.ui.home.HomeScreen
import tv.floatleft.flicore.ui.secondhomescreen.SecondHomeScreen
import tv.floatleft.flicore.ui.springboard.movie.MovieSpringboardScreen
import tv.floatleft.flicore.ui.springboard.series.SeriesSpringboardScreen

@Keep class GridScreen(var category: VideoCategory? = null) : HomeScreen() {

    companion object {
        const val TAG = "GridScreen"
    }

    init {
        // With a category given, categories becomes a one-item list holding it. With null, the
        // inherited value is kept.
        category?.let { categories = listOf(it) }
    }

    override fun createView(context: Context?) = GridRowView(context!!)

    override fun onContentSelected(content: ContentItem2, positionInCollection: Int) {
        // The flags are checked in order, so goToSecondHomeScreen wins when both are set. With
        // neither set, the movie springboard opens and is given this screen's tag.
        if (navigationConfig.contentSelection.goToSecondHomeScreen) {
            navigator.goTo(SecondHomeScreen(content))
        } else if (navigationConfig.contentSelection.goToVideoPlayer) {
            homeInteractor?.fetchResumePosition(content) { _, seconds ->
                selectedContent = content
                // A null position counts as 0, so playback starts from the beginning without a
                // dialog. A saved value such as 120 seconds shows the resume-or-restart dialog
                // instead.
                resumePosition = seconds ?: 0L
                    if (resumePosition > 0L) {
                        showResumePlaybackDialog(::onResumeOrRestartDecision)
                    } else {
                        openScreenOrAccountScreen(content, VideoScreen(content, resumePosition))
                    }
            }
        } else {
            navigator.goTo(MovieSpringboardScreen(content, TAG))
        }
    }

    override fun onSeriesSelected(series: Series) {
        navigator.goTo(SeriesSpringboardScreen(series, true))
    }

    override fun onSubscribe(context: Context?) {
        CategoryRowAdapter2.isFocusLocked = false
        this.baseActivity?.title = context?.resources?.getString(R.string.grid)
        // A new presenter is built on every subscribe, and it throws if either repository is null.
        homeInteractor = CategoryPresenter(
            this.resumePositionRepository!!,
            this.contentRepository!!,
            categories,
            category
        )
        if (!isContentLoaded) {
            requestContentData()
        } else {
            if (colorConfig.refresh.grid) {
                this.baseActivity?.prepareContentReload()
                requestContentData()
            } else {
                privateDisplayAllCategoriesContent()
            }
        }
        view.clearLogo()
        EventBus.post(SwitchState(this.authenticator?.isAuthenticated ?: false))

        this.resumePositionRepository?.syncPositions(this.contentRepository!!)

        autoUnsubscribe { EventBus.observe(IndexedContent::class.java)
                .subscribe {
                    when (it.index) {
                        // 82 is KeyEvent.KEYCODE_MENU
                        82 -> onMenuKey(it.content)

                    }
                } }
    }

}
