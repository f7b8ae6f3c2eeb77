/*
 * The view side of the sign-in flow, typed to a SignInContract presenter; every method has a
 * default body, and all of them except trackDeviceLinking do nothing, so implementers override
 * only what they use.
 */
package app.account.view

import app.analytics.FliAnalytics
import ads.tracking.trackScreenView
import app.tve.signin.presenter.SignInContract
import app.ui.progress.PresenterView
import app.video.model.MvpdProvider

interface SignInView2 : PresenterView<SignInContract> {
    fun showSignedOut() {}
    fun showSignedIn(userName: String) {}
    fun confirmSignOut() {}
    fun signIn() {}
    fun loadAuthAppLogo(mvpdList: List<MvpdProvider>?, mvpdProvider: MvpdProvider?) {}
    fun clearState() {}

    fun showSignInLayout(){}

    fun dismissProgress(){}

    fun trackDeviceLinking(){
        FliAnalytics.trackScreenView("/devicelinking", "Link Device")
    }
}
