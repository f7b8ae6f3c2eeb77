/*
 * Presenter side of sign-in: holds the username and accepts credentials.
 */
package app.signin.presenter

import q.a.b.auth.UserCredentials

interface SignInContract {

  var username: String

  fun signIn(credentials: UserCredentials)
}
