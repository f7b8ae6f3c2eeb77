/*
 * A home-screen variant for the user's own media. Signed-out users get an unauthenticated view,
 * and an up press opens the menu. Otherwise subscribing builds a CategoryListPresenter and either
 * starts loading or redisplays content already loaded. Loading chains three callbacks: session,
 * then categories, then initial items. Each is wrapped in autoUnsubscribe, and each stage starts
 * only when the previous one reported no error. Every failure path hides the loading indicator and
 * shows either the empty state or a tracked service error.
 */
package tv.floatleft.flicore.ui.usermedia

import android.content.Context
import android.view.KeyEvent
import androidx.annotation.Keep
import app.R
import app.analytics.FliAnalytics
import app.analytics.event.AppOpenEvent
import q.a.b.r.j.playback.EmptyCategoryListError
import q.a.b.r.j.playback.NoCategoryContentError
import app.ui.dialogs.autoUnsubscribe
import app.ui.dialogs.authenticator
import app.ui.dialogs.baseActivity
import app.ui.dialogs.contentRepository
import app.ui.dialogs.resumePositionRepository
import app.category.presenter.CategoryListPresenter
import tv.floatleft.flicore.ui.home.HomeScreen

@Keep
class UserMediaScreen: HomeScreen() {
    companion object {
        const val TAG = "UserMediaScreen"
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when(keyCode) {
            // Up is consumed here and never reaches super.onKeyDown, for either result.
            KeyEvent.KEYCODE_DPAD_UP -> {
                // Signed-out users get the menu instead of moving focus up
                if (authenticator?.isAuthenticated == false) {
                    baseActivity?.menuPresenter?.showMenuView()
                    return false
                }
                // The signed-in path also covers a null authenticator, since null == false is
                // false.
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onSubscribe(context: Context?) {
        // A null authenticator is treated as signed in, so the loading branch runs.
        if(authenticator?.isAuthenticated == false) {
            view.showUnauthenticated()
        } else {
            baseActivity?.setTitle(context?.resources?.getString(R.string.userMedia))
            // Recreated on every subscribe with the current categories. The !! assertions throw if
            // either repository is null.
            homeInteractor = CategoryListPresenter(resumePositionRepository!!, contentRepository!!, categories)
            if(!isContentLoaded) {
                requestContentData()
            } else {
                privateDisplayAllCategoriesContent()
            }
        }

        // Runs after both branches, so showContent follows even showUnauthenticated.
        view.showContent()
    }

    override fun requestContentData(context: Context?) {
        baseActivity?.showLoading()

        autoUnsubscribe {
            homeInteractor?.observeSession { error, session ->
                if(error != null) {
                    baseActivity?.hideLoading()
                    // A session failure stops the chain before any categories are requested.
                    showAndTrackServiceError()

                } else {
                    autoUnsubscribe {
                        homeInteractor?.loadCategories { error, categories ->
                            this.categories = categories

                            if (error != null) {
                                baseActivity?.hideLoading()
                                // An empty category list counts as an empty state, not a service
                                // error.
                                if (error is EmptyCategoryListError) {
                                    view.showEmptyState()
                                } else {
                                    showAndTrackServiceError()
                                }
                            } else {
                                autoUnsubscribe {
                                    homeInteractor?.loadInitialItems(categories) { error, setIds ->
                                        baseActivity?.hideLoading()

                                        if (error != null) {
                                            // No content in any category likewise shows the empty
                                            // state.
                                            if (error is NoCategoryContentError) {
                                                view.showEmptyState()
                                            } else {
                                                showAndTrackServiceError()
                                            }
                                        } else {

                                            privateDisplayAllCategoriesContent()

                                            // App-open analytics fires only when all three stages
                                            // succeed.
                                            FliAnalytics.track(AppOpenEvent(false))
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
