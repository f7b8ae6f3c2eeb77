/*
 * Carries out paywall actions through the navigator of the attached paywall screen. When a view
 * attaches, it is told that the presenter is ready. Preview also uses the activity to show a
 * dialog and the preview, then resets the back stack to home.
 */
package app.paywall.presenter

import app.paywall.PaywallView
import app.ui.base.BaseActivity
import app.ui.createaccount.CreateAccountScreen
import app.ui.mvp.base.BasePresenter
import com.wealthfront.magellan.support.SingleActivity
import tv.floatleft.flicore.ui.home.HomeScreen
import tv.floatleft.flicore.ui.iap.paywall.PaywallScreen
import tv.floatleft.flicore.ui.iap.signin.SignInScreen

class PaywallPresenterImpl(val activity: BaseActivity?) : BasePresenter<PaywallView, PaywallPresenter>(activity), PaywallPresenter {

    /**
     * Must be set before the navigation methods can act, because while it is null they do nothing.
     */
    var paywallScreen: PaywallScreen? = null

    override fun onViewAttached(view: PaywallView) {
        super.onViewAttached(view)
        // Runs after the base attach, so the view sees the presenter fully attached.
        view.onPresenterAttached()
    }

    override fun navigateHome() {
        // Navigates back to the screen before the current one, using the global navigator rather
        // than paywallScreen's.
        SingleActivity.getNavigator().run { goBackBefore(currentScreen()) }
    }

    /**
     * true and false send SignInScreen through different navigator calls, replace and goTo.
     */
    override fun showSignInScreen(show: Boolean) {
        if (show) {
            paywallScreen?.navigator?.replace(SignInScreen())
        } else {
            paywallScreen?.navigator?.goTo(SignInScreen())
        }
    }

    override fun createAccount() {
        paywallScreen?.navigator?.goTo(CreateAccountScreen())
    }

    override fun showPreview(show: Boolean?){
        // Order matters: the dialog and preview start first, the stack then collapses to
        // HomeScreen, and loading hides last. Each activity call is skipped when activity is null.
        activity?.alertDialog()
        activity?.showPreview(show)

        // Replace the whole back stack with the home screen
        paywallScreen?.navigator?.navigate { deque ->
            deque.clear()
            deque.add(HomeScreen())
        }
        activity?.hideLoading()
    }

}
