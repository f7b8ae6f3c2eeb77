/*
 * Forwards navigate calls to the delegate; with none, they are ignored.
 */
package app.ui.navigation

interface NavigationRequester {

	fun navigate(destination: Int) {
		getNavigationDelegate()?.onNavigate(destination = destination)
	}

	fun getNavigationDelegate(): NavigationDelegate?

}
