/*
 * Loads the signed-in user's favorites and removes single items, keeping the attached
 * RowListContract view in step. Attaching the view shows the loader and starts the load. The
 * loaded list is kept in the favorites field, which later removals search and shrink so the
 * removed index can be reported to the view. Both calls run on the io scheduler and deliver on the
 * main thread. Without authentication, the login screen is shown instead.
 */
package q.a.b.r.favorites.presenter

import android.widget.Toast
import app.R
import app.data.GuideRepository
import app.ui.base.BaseActivity
import app.ui.dialogs.baseApplication
import app.ui.dialogs.showLoginScreen
import app.ui.mvp.base.Binder
import app.ui.mvp.base.BasePresenter
import app.ui.rowlist.contract.RowListContract
import app.video.model.ContentItem2
import app.video.model.MediaService
import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import tv.floatleft.flicore.ui.favorites.FavoritesScreen

class FavoritesPresenter(
    private val activity: BaseActivity,
    private val favoritesRepository: MediaService?,
    private val favoriteApi: GuideRepository?
) : BasePresenter<RowListContract, FavoritesActions>(activity),
    FavoritesActions, Binder<FavoritesScreen> {

    override fun onViewAttached(view: RowListContract) {
        super.onViewAttached(view)
        activity.showLoading()
        loadFavorites()
    }

    /**
     * Replaced by each list the load emits and then shrunk in place by removals. It starts empty,
     * so a load that emits nothing shows no rows.
     */
    private var favorites = mutableListOf<ContentItem2>()
    private var screen: FavoritesScreen? = null

    override val binding: FavoritesScreen? get() = screen

    override fun attach(view: FavoritesScreen?) {
        screen = view
    }

    /**
     * On success a toast is shown and the local list is pruned. On error only a toast is shown and
     * the list stays unchanged. The emitted Boolean is ignored.
     */
    override fun removeFavorite(favorite: ContentItem2) {

        if (isAuthenticated()) {

            favoriteApi?.removeFavorite(favorite)
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeOn(Schedulers.io())
                ?.subscribe(object : Observer<Boolean> {
                    override fun onCompleted() {
                        Toast.makeText(context, R.string.remove_favorites_success, Toast.LENGTH_SHORT).show()
                        findAndRemoveFavorite(favorite)
                    }

                    override fun onError(e: Throwable?) {
                        Toast.makeText(context, R.string.remove_favorites_error, Toast.LENGTH_SHORT).show()
                    }

                    override fun onNext(t: Boolean?) {
                    }
                })
        } else {
            binding?.navigator?.showLoginScreen()
        }
    }

    private fun loadFavorites() {

        if (isAuthenticated()) {

            favoritesRepository?.getFavoriteMedia()
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeOn(Schedulers.io())
                ?.subscribe(object : Observer<List<ContentItem2>?> {
                    override fun onError(e: Throwable?) {
                        activity.hideLoading()
                    }

                    override fun onNext(favs: List<ContentItem2>?) {
                        if (favs != null) {
                            favorites = favs as MutableList<ContentItem2>
                        }
                    }

                    // Rows are set only on completion, so an error hides the loader but gives the
                    // view no rows.
                    override fun onCompleted() {
                        activity.hideLoading()
                        view?.setRows(favorites)
                    }

                })

        } else {
            binding?.navigator?.showLoginScreen()
        }
    }

    // Matches only on non-blank, equal ids.
    private fun findAndRemoveFavorite(favorite: ContentItem2) {
        val existingFav: ContentItem2? = favorites.find {
            !it.id.isBlank() && !favorite.id.isBlank() && it.id == favorite.id
        }

        // Example: removing id "b" from [a, b, c] finds index 1, removes it and tells the view to
        // drop row 1. A blank or unmatched id changes nothing.
        if (existingFav != null) {
            val index = favorites.indexOf(existingFav)
            favorites.removeAt(index)
            view?.onNearLastAvailableRow2(index)
        }
    }

    private fun isAuthenticated(): Boolean {
        // A missing screen, application or config in this chain counts as not authenticated.
        return binding?.baseApplication?.clientConfig?.isAuthenticated ?: false
    }
}
