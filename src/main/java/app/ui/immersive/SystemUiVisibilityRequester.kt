package app.ui.immersive

interface SystemUiVisibilityRequester {

	fun setSystemUiVisibility(visibility: Int) {
		// The request is dropped when no delegate is returned.
		getSystemUiVisibilityRequestDelegate()?.onSystemUiVisibilityChanged(visibility = visibility)
	}

	fun getSystemUiVisibilityRequestDelegate(): ImmersiveListener?

}
