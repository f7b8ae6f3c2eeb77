/*
 * Handles create-account actions for the screen: it records analytics, asks the activity to create
 * the user, and answers the outcome with an error, a navigation on success, or an incomplete-form
 * dialog.
 */
package app.ui.createaccount.presenter

import app.R
import app.analytics.FliAnalytics
import ads.tracking.trackScreenView
import ads.tracking.AccessLevel
import q.a.b.auth.UserCredentials
import app.ui.base.BaseActivity
import app.ui.createaccount.CreateAccountScreen
import app.ui.createaccount.CreateAccountViewContract
import app.ui.dialogs.showAuthError
import app.ui.mvp.base.BasePresenter
import app.ui.overlay.buildGenericError
import com.wealthfront.magellan.NavigationType

class CreateAccountPresenter(
        private val activity: BaseActivity?,
        private val screen: CreateAccountScreen
) : BasePresenter<CreateAccountViewContract, CreateAccountPresenterContract>(activity),
        CreateAccountPresenterContract {

    override fun onViewAttached(view: CreateAccountViewContract) {
        super.onViewAttached(view)

        // Lets the view reset its error display on every attach.
        view.clearErrors()
    }

    override fun signIn(credentials: UserCredentials) {

        FliAnalytics.trackScreenView("/Sign In", "Sign In")

        this.activity?.showLoading()

        // The callback always hides loading first. An error takes precedence over the flag, and a
        // null message is shown as an empty string. If the flag is true, the user is marked
        // authenticated, tracking is flushed and the app returns to the root screen. If it is
        // false, the default auth error appears. If the flag is null and there is no error,
        // nothing else happens.
        this.activity?.createUser(credentials) { e: Throwable?, signedIn: Boolean? ->

            this.activity?.hideLoading()

            e?.let {
                screen.showAuthError(it.message ?: "")
            }
            ?: signedIn?.let {

                if (it) {
                    FliAnalytics.trackingAdapter.updateState(AccessLevel.AUTHENTICATED)
                    FliAnalytics.trackingAdapter.flush()
                    FliAnalytics.trackScreenView("/Sign In Success", "Sign In")
                    screen.navigator.goBackToRoot(NavigationType.NO_ANIM)
                }
                else  {
                    screen.showAuthError()
                }
            }
        }
    }

    override fun showIncompleteRegistration() {
        // Without an activity, no dialog is shown.
        this.activity?.let {
            it.showDialog(buildGenericError(it)
                    .withTitle(it.resources.getString(R.string.incomplete_registration_title))
                    .withMessage(it.resources.getString(R.string.incomplete_registration_message)))
        }
    }
}
