package app.ui.immersive

interface ImmersiveListener {
	/**
	 * Receives the value given to SystemUiVisibilityRequester.setSystemUiVisibility.
	 */
	fun onSystemUiVisibilityChanged(visibility: Int)
}
