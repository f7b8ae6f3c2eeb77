package app.ui.immersive

interface ImmersiveListener {
	/**
	 * Receives the value given to SystemUiVisibilityRequester.requestSystemUiVisibility.
	 */
	fun onSystemUiVisibilityChanged(visibility: Int)
}
