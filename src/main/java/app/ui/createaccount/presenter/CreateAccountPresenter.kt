package app.ui.createaccount.presenter

import app.R
import app.analytics.AppAnalytics
import ads.tracking.AccessLevel
import q.a.b.auth.UserCredentials
import app.ui.base.BaseActivity
import app.ui.createaccount.CreateAccountScreen
import app.ui.createaccount.CreateAccountViewContract
import app.ui.dialogs.showSignInError
import app.ui.mvp.base.BasePresenter
import app.ui.overlay.buildGenericError
import f.l.a.l_2

class CreateAccountPresenter(
        private val view: BaseActivity?,
        private val screen: CreateAccountScreen
) : BasePresenter<CreateAccountViewContract, CreateAccountPresenterContract>(view),
        CreateAccountPresenterContract {

    override fun onViewAttached(view: CreateAccountViewContract) {
        super.onViewAttached(view)

        view.clearErrors()
    }

    override fun signIn(credentials: UserCredentials) {

        AppAnalytics.trackEvent("/Sign In", "Sign In")

        this.view?.showProgress()

        // An error wins over the result. True enables authenticated tracking and navigates away,
        // false shows the sign-in error, and a null result with no error does nothing.
        this.view?.authenticate(credentials) { e: Throwable?, signedIn: Boolean? ->

            this.view?.hideProgress()

            e?.let {
                // An error without a message is shown with an empty string.
                showSignInError(screen, it.message ?: "")
            }
            ?: signedIn?.let {

                if (it) {
                    // The access level is set, then applied, before the success event is logged.
                    AppAnalytics.trackingAdapter.setAccessLevel(AccessLevel.AUTHENTICATED)
                    AppAnalytics.trackingAdapter.applyAccessLevel()
                    AppAnalytics.trackEvent("/Sign In Success", "Sign In")
                    screen.navigator.t(l_2.NO_ANIM)
                }
                else  {
                    showSignInError(screen)
                }
            }
        }
    }

    override fun showIncompleteRegistration() {
        // The dialog appears only while the activity reference is non-null.
        this.view?.let {
            it.showDialog(it.buildGenericError()
                    .setTitle(it.resources.getString(R.string.incomplete_registration_title))
                    .setMessage(it.resources.getString(R.string.incomplete_registration_message)))
        }
    }
}
