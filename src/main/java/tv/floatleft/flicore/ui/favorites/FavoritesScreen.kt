/*
 * Shows the user's favorites in a FavoritesContainer and connects a lazily built
 * FavoritesPresenter to it when the screen subscribes. Clicking a cell opens the movie springboard
 * for that item. Removing an item first asks for confirmation in a dialog, and only the positive
 * button passes the item to the presenter.
 */
package tv.floatleft.flicore.ui.favorites

import android.content.Context
import androidx.annotation.Keep
import app.R
import app.base.AppResources
import app.ui.base.BaseActivity
import app.ui.base.ScreenBase
import app.ui.dialogs.displayDialog
import app.ui.dialogs.baseActivity
import app.ui.dialogs.baseApplication
import app.ui.mvp.base.notifyBoundValue
import app.ui.overlay.createDialog
import app.video.model.ContentItem2
import q.a.b.r.favorites.FavoritesContainer
import q.a.b.r.favorites.presenter.FavoritesPresenter
import tv.floatleft.flicore.ui.springboard.movie.MovieSpringboardScreen

@Keep class FavoritesScreen : ScreenBase<FavoritesContainer>() {

    /**
     * Built on first use, so the activity and application lookups run once the screen is attached
     * rather than at construction. Session and social repository may be null.
     */
    private val favoritesPresenter by lazy {
        FavoritesPresenter(activity as BaseActivity, this.baseApplication?.session, this.baseApplication?.socialRepository)
    }

    override fun createView(context: Context?) = FavoritesContainer(context)

    fun onMediaItemCellClicked(content: ContentItem2) {
        navigator.goTo(MovieSpringboardScreen(content))
    }

    override fun onSubscribe(context: Context?) {
        super.onSubscribe(context)
        this.baseActivity?.title = activity.resources.getString(R.string.favorites)
        // This is where the lazy presenter is normally first read, which constructs it. It is
        // bound before attachView so that it is in place when it receives the view.
        notifyBoundValue(this, favoritesPresenter)
        favoritesPresenter.attachView(view.favoritesView)
    }

    fun removeFavorite(favorite: ContentItem2) {
        val builder = createDialog(activity)
            .withTitle("")
            .withMessage(activity.resources.getString(AppResources.StringIds.remove_favorite_dialog_msg))
            .withPositiveButtonText(activity.resources.getString(AppResources.StringIds.remove))
            .withPositiveButtonAction {
                // Removal happens only on confirmation. The negative button has text but no
                // action, so cancelling leaves the favorites unchanged.
                favoritesPresenter.removeFavorite(favorite)
            }
            .withNegativeButtonText(
                activity.resources.getString(AppResources.StringIds.cancel)
            )
        displayDialog(builder)
    }


}
