/*
 * Callbacks the login view uses to report start, authentication and retry.
 */
package app.zenralix.login.presenter

interface MvpdLoginPresenter {

    fun startWatching()

    fun authenticate(autoLogin: Boolean = true, redirectUrl: String = "")

    fun retry()

}
