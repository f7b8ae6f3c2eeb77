package tv.floatleft.flicore.ui.mvpd

import android.content.Context
import androidx.annotation.Keep
import f.l.a.l_2
import f.l.a.p
import app.R
import app.analytics.FliAnalytics
import tv.floatleft.flicore.ui.base.BaseActivity
import tv.floatleft.flicore.ui.base.dialogs.getBaseActivity
import tv.floatleft.flicore.ui.base.dialogs.getBaseApplication
import tv.floatleft.flicore.ui.focus.helper.FocusHelper
import app.zenralix.login.MvpdLoginView
import app.zenralix.login.presenter.MvpdLoginPresenterImpl

@Keep
class MvpdLoginScreen(private val url: String?) : p<MvpdLoginView>() {
    /**
     * Both properties are lazy, so this initializer can read authenticator even though it is
     * declared below; both resolve on first use in onShow.
     */
    private val mvpdLoginPresenter by lazy { MvpdLoginPresenterImpl(activity as BaseActivity, this, authenticator) }
    private val authenticator by lazy { getBaseApplication()?.clientConfig }

    private fun trackSignInSuccess() {
        FliAnalytics.getInstance().trackScreenView("/Sign In/Success", "Sign In - Success")
    }

    fun authenticate(getToken: Boolean) {
        authenticator?.authenticateMvpd({ e: Throwable?, success: Boolean? ->
            getBaseActivity()?.let {
                // The result is applied on the UI thread; nothing happens without a base activity
                // or unless success is exactly true.
                it.runOnUiThread {
                    if (success == true) {
                        trackSignInSuccess()
                        view?.resetView()
                    }
                }
            }
        }, getToken)

        // reset() runs right after the request is issued, not when the callback arrives.
        authenticator?.reset()
    }

    override fun handleBack(): Boolean {
        getBaseActivity()?.onBackRequested()

        // Authenticated users leave without animation; everyone else is logged out before going
        // back.
        if (authenticator?.isAuthenticated() == true) {
            navigator.t(l_2.NO_ANIM)
        } else {
            authenticator?.logout()
            FocusHelper.navigatorBack(navigator).goBack()
        }
        // Back is always reported as handled here.
        return true
    }

    override fun onShow(context: Context?) {
        super.onShow(context)
        getBaseActivity()?.title = context?.resources?.getString(R.string.sign_in)?.toUpperCase()

        mvpdLoginPresenter.attachView(view.loginView)

        // Authentication starts on its own only when no url was given.
        if (url.isNullOrEmpty()) {
            authenticate(false)
        }
    }

    fun reopenCustomTab() {
        handleBack()
    }

    fun startWatching() {
        navigator.t(l_2.NO_ANIM)
    }

    override fun createView(context: Context?): MvpdLoginView = MvpdLoginView(context!!, url)
}
