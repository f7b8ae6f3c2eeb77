/*
 * Lists the paywall's navigation actions that the view calls.
 */
package app.paywall.presenter

interface PaywallPresenter {
    fun navigateHome()
    fun showSignInScreen(show: Boolean = false)
    fun createAccount()
    fun showPreview(show: Boolean?)
}
