/*
 * Shows a grid of category rows, narrowed to one category when one is passed in at construction.
 * On subscribe it builds a CategoryLoader from the repositories, the category list and the
 * category, then loads, reloads or redisplays the content. Selecting an item routes by navigation
 * config to a second home screen, to video playback with an optional resume prompt, or else to a
 * movie springboard.
 */
package tv.floatleft.flicore.ui.secondGrid

import android.content.Context
import androidx.annotation.Keep
import app.R
import app.base.EventBus
import app.config.getThemeConfig
import app.config.getNavigationConfig
import app.ui.SwitchState
import app.ui.dialogs.authenticator
import app.ui.dialogs.baseActivity
import app.ui.dialogs.contentRepository
import app.ui.dialogs.resumePositionRepository
import app.ui.dialogs.showResumePlaybackDialog
import app.ui.rows2.CategoryRowAdapter2
import app.ui.grid.GridRowView
import app.home.grid.loader.CategoryLoader
import app.video.screen.VideoScreen
import app.video.model.ContentItem2
import app.video.model.ContentItem as VideoCategory
import tv.floatleft.flicore.ui.home.HomeScreen
import tv.floatleft.flicore.ui.secondhomescreen.SecondHomeScreen
import tv.floatleft.flicore.ui.springboard.movie.MovieSpringboardScreen

@Keep
class SecondGridScreen(category: VideoCategory? = null) : HomeScreen() {

  var category: VideoCategory? = category

  /**
   * With a category given, categories becomes that single entry; with null, the inherited list is
   * left unchanged.
   */
  init {
    category?.let {
      categories = listOf(category)
    }
  }

  companion object {

    const val TAG = "SecondGridScreen"
  }

  override fun onSubscribe(context: Context?) {

    // The flag is set through the class name, so it is shared state and not tied to this screen.
    CategoryRowAdapter2.isFocusLocked = true

    this.baseActivity?.setTitle(context?.resources?.getString(R.string.second_grid_title))
    // The loader is rebuilt on every subscribe, so it always uses the current categories and
    // category; either !! throws if its repository is missing.
    homeInteractor = CategoryLoader(this.resumePositionRepository!!, this.contentRepository!!, categories, category)
    // A first visit requests data; a loaded screen with refresh.grid set prepares a reload and
    // requests again; otherwise the loaded content is shown without a request.
    if(!isContentLoaded) {
      requestContentData()
    } else if(getThemeConfig().refresh.grid) {
        this.baseActivity?.prepareContentReload()
        requestContentData()
    } else {
      privateDisplayAllCategoriesContent()
    }

    view.clearLogo()
    EventBus.post(SwitchState(this.authenticator?.isAuthenticated ?: false))
  }

  override fun onContentSelected(content: ContentItem2, position: Int) {
    val navigator = navigator

    // goToSecondHomeScreen takes priority over goToVideoPlayer when both are set; if neither is
    // set, the springboard opens with TAG passed to it.
    if (getNavigationConfig().contentSelection.goToSecondHomeScreen) {
      navigator.goTo(SecondHomeScreen(content))
    } else if (getNavigationConfig().contentSelection.goToVideoPlayer) {
      // The throwable is not checked; a null position becomes 0 and plays from the start, while
      // any positive position shows the resume dialog.
      homeInteractor?.fetchResumePosition(content) { throwable, position ->
        selectedContent = content
        resumePosition = position ?: 0

        if (resumePosition > 0) {
          showResumePlaybackDialog(::onResumeOrRestartDecision)
        } else {
          openScreenOrAccountScreen(content, VideoScreen(content, resumePosition))
        }
      }
    } else {
      navigator.goTo(MovieSpringboardScreen(content, TAG))
    }
  }

  /**
   * Throws if context is null.
   */
  override fun createView(context: Context?) = GridRowView(context!!)
}
