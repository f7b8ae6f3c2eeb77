/*
 * Pairs each display mode with a bitmask built by OR-ing View system-UI flags; Normal uses 0, so
 * no flag is set.
 */
package app.ui.immersive

import android.view.View

enum class ImmersiveMode(val mask: Int) {

	Leanback(mask = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION),
	/**
	 * Sets only layout flags, so content may lay out behind the bars while the bars themselves
	 * stay visible.
	 */
	ShowImmersive(mask = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN),
	HideImmersive(mask = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE),
	/**
	 * Same as HideImmersive except it uses IMMERSIVE_STICKY instead of IMMERSIVE.
	 */
	StickyImmersive(mask = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY),
	Normal(mask = 0)

}
