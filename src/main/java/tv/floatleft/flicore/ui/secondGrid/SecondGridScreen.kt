package tv.floatleft.flicore.ui.secondGrid

import android.content.Context
import androidx.annotation.Keep
import app.R
import app.base.EventBus
import app.config.getColorConfig
import app.config.getNavigationConfig
import app.ui.SwitchState
import app.ui.base.dialogs.getAuthenticator
import app.ui.base.dialogs.getBaseActivity
import app.ui.base.dialogs.getContentRepository
import app.ui.base.dialogs.getResumePositionRepository
import app.ui.base.dialogs.showResumePlaybackDialog
import app.ui.rows2.CategoryRowAdapter2
import app.ui.grid.GridRowView
import app.home.grid.loader.CategoryLoader
import app.video.screen.VideoScreen
import app.video.model.ContentItem2
import app.video.model.VideoCategory
import tv.floatleft.flicore.ui.home.HomeScreen
import tv.floatleft.flicore.ui.secondhomescreen.SecondHomeScreen
import tv.floatleft.flicore.ui.springboard.movie.MovieSpringboardScreen

@Keep
class SecondGridScreen(category: VideoCategory? = null) : HomeScreen() {

  var category: VideoCategory? = category

  init {
    category?.let {
      // A non-null category becomes the only entry in categories; with null, the inherited
      // categories are kept.
      categories = listOf(category)
    }
  }

  companion object {

    const val TAG = "SecondGridScreen"
  }

  override fun onSubscribe(context: Context?) {

    CategoryRowAdapter2.setFocusLocked(true)

    getBaseActivity(this)?.setTitle(context?.resources?.getString(R.string.second_grid_title))
    // The loader is rebuilt on every subscribe from the current categories. The !! throws if
    // either repository is absent.
    homeInteractor = CategoryLoader(getResumePositionRepository(this)!!, getContentRepository(this)!!, categories, category)
    // The first subscribe loads content. Later subscribes reload it when the color features flag
    // is on, and otherwise redraw what is already loaded.
    if(!isContentLoaded) {
      requestContentData()
    } else if(getColorConfig().getFeatures().isEnabled()) {
        getBaseActivity(this)?.prepareContentReload()
        requestContentData()
    } else {
      privateDisplayAllCategoriesContent()
    }

    view.clearLogo()
    EventBus.post(SwitchState(getAuthenticator(this)?.isAuthenticated() ?: false))
  }

  override fun onContentSelected(content: ContentItem2, position: Int) {
    val navigator = navigator

    if (getNavigationConfig().getMode().isSecondHome()) {
      navigator.u(SecondHomeScreen(content))
    } else if (getNavigationConfig().getMode().isSecondGrid()) {
      homeInteractor?.fetchResumePosition(content) { throwable, position ->
        selectedContent = content
        // A null position counts as 0, which opens the video directly with no resume dialog.
        resumePosition = position ?: 0

        if (resumePosition > 0) {
          showResumePlaybackDialog(this@SecondGridScreen, ::onResumeOrRestartDecision)
        } else {
          openScreenOrAccountScreen(content, VideoScreen(content, resumePosition))
        }
      }
    } else {
      navigator.u(MovieSpringboardScreen(content, TAG))
    }
  }

  override fun createView(context: Context?) = GridRowView(context!!)
}
