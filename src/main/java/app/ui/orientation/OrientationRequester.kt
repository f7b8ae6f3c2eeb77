/*
 * Forwards orientation requests to an optional delegate and picks a default orientation from the
 * device type.
 */
package app.ui.orientation

import android.content.Context
import android.content.pm.ActivityInfo
import app.common.DeviceInfo

interface OrientationRequester {
	fun setRequestedOrientation(orientation: Int) {
		orientationRequestDelegate?.onOrientationRequested(orientation)
	}

	val orientationRequestDelegate: OrientationDelegate?
	fun updateForContext(context: Context) {
		// Tablet is checked before TV, so a device matching both gets user orientation; anything
		// else gets sensor portrait.
		if (DeviceInfo.isTablet(context)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER)
		} else if (DeviceInfo.isTv(context)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT)
		}
	}

}
