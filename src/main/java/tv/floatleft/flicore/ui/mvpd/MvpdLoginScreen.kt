/*
 * A Magellan screen that hosts an MVPD login view for an optional url. On show it sets an
 * uppercased title, attaches a presenter that shares the application's client config, and, when
 * the url is null or empty, starts MVPD authentication at once. The authentication callback comes
 * back on an arbitrary thread and is moved to the UI thread, where a success records a sign-in
 * analytics view and resets the login view. Back navigation returns to the root when
 * authenticated, otherwise it logs out and pops one screen.
 */
package tv.floatleft.flicore.ui.mvpd

import android.content.Context
import androidx.annotation.Keep
import com.wealthfront.magellan.NavigationType
import com.wealthfront.magellan.Screen
import app.R
import app.analytics.FliAnalytics
import ads.tracking.trackScreenView
import app.ui.base.BaseActivity
import app.ui.dialogs.baseActivity
import app.ui.dialogs.baseApplication
import app.zenralix.login.MvpdLoginView
import app.zenralix.login.presenter.MvpdLoginPresenterImpl

@Keep
class MvpdLoginScreen(private val url: String?) : Screen<MvpdLoginView>() {
    /**
     * Reading authenticator here triggers its own lazy initialization, so both are set up on the
     * first onShow.
     */
    private val mvpdLoginPresenter by lazy { MvpdLoginPresenterImpl(activity as BaseActivity, this, authenticator) }
    /**
     * Null when no base application is available, in which case every authenticator call below is
     * skipped.
     */
    private val authenticator by lazy { baseApplication?.clientConfig }

    private fun trackSignInSuccess() {
        FliAnalytics.trackScreenView("/Sign In/Success", "Sign In - Success")
    }

    fun authenticate(getToken: Boolean) {
        // Only success == true counts; a null or false result and any Throwable are ignored.
        authenticator?.authenticateMvpd({ e: Throwable?, success: Boolean? ->
            baseActivity?.let {
                it.runOnUiThread {
                    if (success == true) {
                        trackSignInSuccess()
                        view?.resetView()
                    }
                }
            }
        }, getToken)

        authenticator?.reset()
    }

    /**
     * Returns true so Magellan does no back handling of its own after this navigation.
     */
    override fun handleBack(): Boolean {
        baseActivity?.onBackPressed()

        // A null authenticator compares unequal to true and so takes the logout branch.
        if (authenticator?.isAuthenticated == true) {
            navigator.goBackToRoot(NavigationType.NO_ANIM)
        } else {
            authenticator?.logout()
            navigator.goBack()
        }
        return true
    }

    override fun onShow(context: Context?) {
        super.onShow(context)
        baseActivity?.title = context?.resources?.getString(R.string.sign_in)?.toUpperCase()

        mvpdLoginPresenter.attachView(view.loginView)

        // Only a null or empty url starts authentication here, and it asks for no token.
        if (url.isNullOrEmpty()) {
            authenticate(false)
        }
    }

    /**
     * Goes through the same path as the back button.
     */
    fun reopenCustomTab() {
        handleBack()
    }

    fun startWatching() {
        navigator.goBackToRoot(NavigationType.NO_ANIM)
    }

    override fun createView(context: Context?): MvpdLoginView = MvpdLoginView(context!!, url)
}
