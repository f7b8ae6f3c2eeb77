package tv.floatleft.flicore.ui.grid

import android.content.Context
import androidx.annotation.Keep
import app.R
import app.base.EventBus
import app.config.colorConfig
import app.config.navigationConfig
import app.ui.SwitchState
import app.ui.dialogs.getAuthenticator
import app.ui.dialogs.getBaseActivity
import app.ui.dialogs.getContentRepository
import app.ui.dialogs.getResumePositionRepository
import app.ui.dialogs.showResumePlaybackDialog
import app.ui.grid.GridRowView
import app.ui.grid.presenter.CategoryPresenter
import app.ui.rows.AppConstants
import app.video.model.ContentItem2
import app.video.model.IndexedContent
import app.video.model.Series
import app.video.model.VideoCategory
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
        // With no category given, the inherited category list is left as it is.
        category?.let { categories = listOf(it) }
    }

    override fun createView(context: Context?) = GridRowView(context!!)

    override fun onContentSelected(content: ContentItem2, positionInCollection: Int) {
        // Second home takes precedence over resume, and resume over the springboard.
        if (navigationConfig.features.secondHome) {
            navigator.u(SecondHomeScreen(content))
        } else if (navigationConfig.features.resume) {
            homeInteractor?.fetchResumePosition(content) { _, seconds ->
                selectedContent = content
                // A null position counts as zero, so playback opens from the start with no dialog.
                resumePosition = seconds ?: 0L
                    if (resumePosition > 0L) {
                        showResumePlaybackDialog(this, ::onResumeOrRestartDecision)
                    } else {
                        openScreenOrAccountScreen(content, VideoScreen(content, resumePosition))
                    }
            }
        } else {
            navigator.u(MovieSpringboardScreen(content, TAG))
        }
    }

    override fun onSeriesSelected(series: Series) {
        navigator.u(SeriesSpringboardScreen(series, true))
    }

    override fun onSubscribe(context: Context?) {
        AppConstants.isRowFocusLocked = false
        getBaseActivity(this)?.title = context?.resources?.getString(R.string.grid)
        // Rebuilt on every subscribe. The !! calls throw if either repository lookup returns null.
        homeInteractor = CategoryPresenter(
            getResumePositionRepository(this)!!,
            getContentRepository(this)!!,
            categories,
            category
        )
        if (!isContentLoaded()) {
            requestContentData()
        } else {
            // With color config enabled, already loaded content is reset and fetched again.
            // Otherwise the cached categories are shown again.
            if (colorConfig.features.enabled) {
                getBaseActivity(this)?.resetState()
                requestContentData()
            } else {
                privateDisplayAllCategoriesContent()
            }
        }
        view.clearLogo()
        // An absent authenticator is reported as signed out.
        EventBus.post(SwitchState(getAuthenticator(this)?.isAuthenticated() ?: false))

        getResumePositionRepository(this)?.syncPositions(getContentRepository(this)!!)

        EventBus.observe<IndexedContent>()
                .subscribe {
                    // Only the menu key index is handled. Other indexes are ignored.
                    when (it.index) {
                        // 82 is KeyEvent.KEYCODE_MENU
                        82 -> onMenuKey(it.content)

                    }
                }
    }

}
