/*
 * Shows all items of one category. On subscribe it builds a CategoryLoaderImpl, then shows the
 * category's content directly or, if that content is empty, loads it behind a loading indicator.
 * Load failures are sent to analytics and an error is shown. Menu and back keys go to the options
 * screen or back, choosing a movie or series logs it and opens its springboard, and each resume
 * logs a page view.
 */
package tv.floatleft.flicore.ui.viewall

import android.content.Context
import android.view.KeyEvent
import androidx.annotation.Keep
import app.analytics.FliAnalytics
import ads.tracking.CategoryError
import app.analytics.event.AppOpenEvent
import app.video.model.ContentItem
import app.video.model.ContentItem2 as MediaItem
import app.video.model.Show as Series
import app.video.model.ViewAllItem
import app.callback.KeyListener
import app.ui.base.ScreenBase
import app.ui.dialogs.autoUnsubscribe
import app.ui.dialogs.baseActivity
import app.ui.dialogs.contentRepository
import app.ui.dialogs.resumePositionRepository
import app.ui.dialogs.showContentOrNetworkError
import app.ui.actions.ContentActionListener
import app.viewall.ViewAllView
import app.playback.resume.CategoryLoader
import app.playback.resume.CategoryLoaderImpl
import tv.floatleft.flicore.ui.menu.options.OptionsScreen
import tv.floatleft.flicore.ui.springboard.movie.MovieSpringboardScreen
import tv.floatleft.flicore.ui.springboard.series.SeriesSpringboardScreen

@Keep
class ViewAllScreen(
    private val viewAll: ViewAllItem
) : ScreenBase<ViewAllView>(), KeyListener, ContentActionListener {

    private var viewAllInteractor: CategoryLoader? = null
    /**
     * Taken from viewAll and not reassigned in this class; requestContent uses it to decide
     * whether a load is needed.
     */
    private var category: ContentItem = viewAll.category

    override fun onSubscribe(context: Context?) {
        super.onSubscribe(context)
         // Must be set before requestContent, whose null-safe call would otherwise skip the load
         // and leave the loading indicator showing.
         viewAllInteractor =
            CategoryLoaderImpl(resumePositionRepository!!, contentRepository!!)
        requestContent()
    }

    private fun requestContent() {
        if (category.content.isEmpty()) {
            baseActivity?.showLoading()
            autoUnsubscribe {
                viewAllInteractor?.loadCategory(category) { error, content ->
                    baseActivity?.hideLoading()
                    if (error != null) {
                        // Joins title and id, e.g. title Drama and id 12 give "Drama - 12".
                        val label = category.title + " - " + category.id
                        FliAnalytics.eventAdapter.trackCategoryError(CategoryError.NOT_AVAILABLE, label)
                        FliAnalytics.track(AppOpenEvent(true))
                        showContentOrNetworkError()
                        // Returns early so the view is given no content after a failure.
                        return@loadCategory
                    }
                    view.setContent(content)
                }
            }
        } else {
            view.setContent(category)
        }
    }

    override fun onFocus(focusIndex: Int) {
        // no-op
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Only menu and back are consumed; any other key returns false, meaning this screen did
        // not handle it.
        return when (keyCode) {
            KeyEvent.KEYCODE_MENU -> {
                navigator.goTo(OptionsScreen())
                true
            }

            KeyEvent.KEYCODE_BACK -> {
                activity.onBackPressed()
                true
            }

            else -> false
        }
    }

    override fun createView(context: Context): ViewAllView =
        ViewAllView(context, viewAll)

    override fun onContentSelected(content: MediaItem) {
        FliAnalytics
            .reportAdapter
            .trackSub(content.title, "Movies")

        navigator.goTo(MovieSpringboardScreen(content))
    }

    override fun onSeriesSelected(content: Series) {
        FliAnalytics
            .reportAdapter
            .trackSub(content.title, "Series")

        navigator.goTo(SeriesSpringboardScreen(content, true))
    }

    override fun onResume(context: Context?) {
        super.onResume(context)
        // Title and path both come from the category title, e.g. Drama gives "All - Drama" and
        // "/All/Drama".
        FliAnalytics.reportAdapter
            .setTitle("All - ${viewAll.category.title}")
            .setPath("/All/${viewAll.category.title}")
            .track()
    }
}
