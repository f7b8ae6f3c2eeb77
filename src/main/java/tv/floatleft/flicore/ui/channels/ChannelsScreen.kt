/*
 * Shows content rows in a GridRowView, optionally limited to one category passed to the
 * constructor. On each subscribe it clears the shared row focus lock, sets the title and builds a
 * ResumeRowPresenter from the two repositories. It then calls requestContentData when
 * isContentLoaded is false, calls it again under a loading indicator when the grid refresh flag is
 * set, or otherwise redisplays the categories. Only after that does it set up the view, refresh
 * the menu and post the sign-in state. Selecting an item opens a SecondHomeScreen for it.
 */
package tv.floatleft.flicore.ui.channels

import android.content.Context
import androidx.annotation.Keep
import app.base.AppResources
import app.base.EventBus
import app.config.getConfig
import app.ui.SwitchState
import app.ui.grid.GridRowView
import app.ui.resume.ResumeRowPresenter
import app.ui.rows2.CategoryRowAdapter2
import app.ui.dialogs.baseActivity
import app.ui.dialogs.contentRepository
import app.ui.dialogs.authenticator
import app.ui.dialogs.resumePositionRepository
import app.video.model.ContentItem2
import app.video.model.ContentItem as VideoCategory
import tv.floatleft.flicore.ui.home.HomeScreen
import tv.floatleft.flicore.ui.secondhomescreen.SecondHomeScreen

@Keep
class ChannelsScreen(var category: VideoCategory? = null)
    : HomeScreen() {
    init {
        // A given category limits the screen to that single category
        category?. let {
            // Replaces the inherited categories list, and the same category is also handed to the
            // presenter in onSubscribe.
            categories = listOf(it)
        }
    }

    override fun onContentSelected(content : ContentItem2, index : Int) {
        val secondHomeScreen = SecondHomeScreen(content)
        navigator.goTo(secondHomeScreen)
    }

    override fun onSubscribe(context: Context?) {
        // The lock is a class-level flag on CategoryRowAdapter2, so it is reset each time this
        // screen subscribes.
        CategoryRowAdapter2.isFocusLocked = false

        /* Set up the title and the presenter */
        baseActivity?.setTitle(context?.resources?.getString(AppResources.StringIds.grid))
        // Both repositories must be set before onSubscribe runs, because !! throws here otherwise.
        val resumePositionController = resumePositionRepository!!
        val mediaController = contentRepository!!
        // The presenter is rebuilt on every subscribe, so it always gets the current categories
        // and category.
        homeInteractor = ResumeRowPresenter(resumePositionController, mediaController, categories, category)

        /* Only fetch content if it hasn't been previously fetched */
        if (!isContentLoaded) {
            requestContentData()
        }
        else {
            if (getConfig().theme.refresh.grid) {
                /* Content already loaded, but the config asks for a reload */
                baseActivity?.showLoading()

                requestContentData()
            }
            else {
                privateDisplayAllCategoriesContent()
            }
        }
        view.setup()
        baseActivity?.refreshMenu()

        val authService = this.authenticator
        // A missing authenticator counts as signed out, so SwitchState(false) is posted.
        val isAuth =  authService?.isAuthenticated ?: false
        EventBus.post(SwitchState(isAuth))
    }

    override fun createView(context : Context?) : GridRowView {
        // A null context throws here.
        return GridRowView(context!!)
    }


    companion object {
        const val TAG = "GridScreen"
    }
}
