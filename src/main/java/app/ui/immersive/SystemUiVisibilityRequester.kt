/*
 * Forwards a requested visibility value to an optional listener, and drops it when none is set.
 */
package app.ui.immersive

interface SystemUiVisibilityRequester {

	fun requestSystemUiVisibility(visibility: Int) {
		systemUiVisibilityRequestDelegate?.onSystemUiVisibilityChanged(visibility = visibility)
	}

	val systemUiVisibilityRequestDelegate: ImmersiveListener?

}
