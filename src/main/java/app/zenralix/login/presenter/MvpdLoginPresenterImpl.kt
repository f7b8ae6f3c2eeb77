/*
 * Relays login view events to MvpdLoginScreen and passes the redirect URL to AuthService.
 * autoLogin goes only to the screen, and redirectUrl goes only to authService. If authService
 * already reports authenticated when a view attaches, the view's reload is called so it shows
 * success right away. A null authService skips both that check and storing the redirect.
 */
package app.zenralix.login.presenter

import q.a.b.auth.AuthService
import app.ui.base.BaseActivity
import app.ui.mvp.base.BasePresenter
import app.webview.WebPageView
import tv.floatleft.flicore.ui.mvpd.MvpdLoginScreen

class MvpdLoginPresenterImpl constructor(
    private val activity: BaseActivity,
    private val screen: MvpdLoginScreen,
    private val authService: AuthService?
) :
    BasePresenter<WebPageView, MvpdLoginPresenter>(activity),
        MvpdLoginPresenter {

    override fun onViewAttached(view: WebPageView) {
        super.onViewAttached(view)
        if(authService?.isAuthenticated == true) {
            view.reload()
        }
    }

    override fun startWatching() {
        screen.startWatching()
    }

    override fun authenticate(autoLogin: Boolean, redirectUrl: String) {
        screen.authenticate(autoLogin)
        authService?.setRedirectUrl(redirectUrl)
    }

    override fun retry() {
        screen.reopenCustomTab()
    }
}
