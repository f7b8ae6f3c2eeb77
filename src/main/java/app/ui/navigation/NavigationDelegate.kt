/*
 * Callback that receives a navigation destination as an integer.
 */
package app.ui.navigation

interface NavigationDelegate {

	fun onNavigate(destination: Int)

}
