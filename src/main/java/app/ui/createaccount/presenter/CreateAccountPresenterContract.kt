/*
 * Actions the create-account layout calls when its button is tapped.
 */
package app.ui.createaccount.presenter

import q.a.b.auth.UserCredentials

interface CreateAccountPresenterContract {
    fun signIn(credentials: UserCredentials)
    fun showIncompleteRegistration()
}
