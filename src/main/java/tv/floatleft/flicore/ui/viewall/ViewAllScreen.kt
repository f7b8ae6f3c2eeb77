package tv.floatleft.flicore.ui.viewall

import android.content.Context
import android.view.KeyEvent
import androidx.annotation.Keep
import core.shared.app.analytics.AnalyticsTracker
import ads.tracking.CategoryError
import app.analytics.event.AppOpenEvent
import app.video.model.ContentItem
import core.shared.app.data.model.MediaItem
import core.shared.app.data.model.Series
import app.video.model.ViewAllItem
import app.callback.KeyListener
import app.ui.base.ScreenBase
import core.shared.app.ui.base.extensions.autoUnsubscribe
import core.shared.app.ui.base.extensions.getBaseActivity
import core.shared.app.ui.base.extensions.getContentRepository
import core.shared.app.ui.base.extensions.getResumePositionRepository
import core.shared.app.ui.base.extensions.showContentOrNetworkError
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
    private var category: ContentItem = viewAll.category

    override fun onSubscribe(context: Context?) {
        super.onSubscribe(context)
         // Both repositories are asserted non-null here, so a missing one throws when the screen
         // subscribes.
         viewAllInteractor =
            CategoryLoaderImpl(getResumePositionRepository()!!, getContentRepository()!!)
        requestContent()
    }

    private fun requestContent() {
        // Categories that already carry content are shown as they are; only empty ones are
        // fetched.
        if (category.content.isEmpty()) {
            getBaseActivity()?.showLoading()
            autoUnsubscribe {
                viewAllInteractor?.loadCategory(category) { error, content ->
                    getBaseActivity()?.hideLoading()
                    if (error != null) {
                        // Joins title and id; for example, title "Drama" and id "42" give "Drama -
                        // 42".
                        val label = category.title + " - " + category.id
                        AnalyticsTracker.instance.errors().report(CategoryError.NOT_AVAILABLE, label)
                        AnalyticsTracker.instance.track(AppOpenEvent(true))
                        showContentOrNetworkError()
                        // Returns before setContent, so the view gets no content after an error.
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
        // Menu and back are consumed; any other key is reported as not handled.
        return when (keyCode) {
            KeyEvent.KEYCODE_MENU -> {
                navigator.push(OptionsScreen())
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

    /**
     * Movie and series selections send the same event shape and differ only in the type parameter.
     */
    override fun onContentSelected(content: MediaItem) {
        AnalyticsTracker.instance
            .event()
            .action(content.title)
            .param("Movies")
            .param(content.title)
            .send()

        navigator.push(MovieSpringboardScreen(content))
    }

    override fun onSeriesSelected(content: Series) {
        AnalyticsTracker.instance
            .event()
            .action(content.title)
            .param("Series")
            .param(content.title)
            .send()

        navigator.push(SeriesSpringboardScreen(content, true))
    }

    override fun onResume(context: Context?) {
        super.onResume(context)
        // Sent on every resume; for example, title "Kids" gives screen "All - Kids" and path
        // "/All/Kids".
        AnalyticsTracker.instance
            .event()
            .screenName("All - ${viewAll.category.title}")
            .screenPath("/All/${viewAll.category.title}")
            .send()
    }
}
