/*
 * A presenter-backed view contract that can also start sign-in.
 */
package app.signin

import app.signin.presenter.SignInContract
import app.ui.progress.PresenterView

interface SignInViewContract : PresenterView<SignInContract> {
  fun signIn()
}
