/*
 * Callback that receives a requested screen orientation value.
 */
package app.ui.orientation

interface OrientationDelegate {
	fun onOrientationRequested(orientation: Int)
}
