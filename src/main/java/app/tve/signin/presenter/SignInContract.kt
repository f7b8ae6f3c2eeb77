/*
 * Sign-in presenter contract: shared session state, navigation calls that do nothing by default,
 * and three operations that every implementation must provide.
 */
package app.tve.signin.presenter

import q.a.b.auth.UserCredentials
import app.video.model.MvpdProvider

interface SignInContract {
    var userName: String
    var signedIn: Boolean?
    var signInResult: Boolean?
    var selectedMvpd: MvpdProvider?

    fun showMvpdList() {}
    fun showSignInScreen(isDialog: Boolean = false) {}
    fun showSubscribeScreen(userCredential: UserCredentials? =null) {}
    fun showPaywall() {}
    fun showProviderHelp() {}

    fun showSignOutConfirm(message: String)
    fun signInWithCredentials(userCredential: UserCredentials)
    fun signOut()
}
