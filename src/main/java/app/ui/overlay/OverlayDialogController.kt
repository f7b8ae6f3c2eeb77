/*
 * A presenter that shows one OverlayDialog at a time inside the given container. Attaching a view
 * replaces any dialog already shown, makes the container visible, sizes the dialog to fill it and
 * focuses its positive button. Detaching the view, or calling dismiss, runs the current dialog's
 * dismiss action, then empties and hides the container. currentDialog is the only state, and
 * hasDialog reports whether it is set.
 */
package app.ui.overlay

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams
import android.widget.Button
import android.widget.RelativeLayout
import app.base.AppResources.ViewIds
import app.ui.mvp.base.BasePresenter

class OverlayDialogController(ctx: Context, private val dialogContainer: ViewGroup) : BasePresenter<OverlayDialog, OverlayDialogController>(ctx) {
	var currentDialog: OverlayDialog? = null

	/* Public API */

	val hasDialog: Boolean
		get() = currentDialog != null

	/* View lifecycle */

	override fun onViewAttached(view: OverlayDialog) {
		super.onViewAttached(view)

		// An existing dialog's view is removed here without running its dismissAction; only
		// clearDialog runs that action.
		if (hasDialog)
			dialogContainer.removeAllViews()

		dialogContainer.visibility = View.VISIBLE

		// MATCH_PARENT in both dimensions makes the dialog cover the whole container.
		view.layoutParams = RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)

		currentDialog = view
		dialogContainer.addView(view)
		// Every layout attached here must contain a Button with the overlayDialogPositiveButton
		// id, because the focus call is made on the lookup result without a null check.
		view.findViewById<Button>(ViewIds.overlayDialogPositiveButton).requestFocus()
	}

	override fun onViewDetached() {
		super.onViewDetached()
		clearDialog()
	}

	/* Public metods */

	fun dismiss() = clearDialog()


	/* Privates */

	private fun clearDialog() {
		// The dismiss action runs before the views are removed, and it is skipped when there is no
		// dialog or no action.
		currentDialog?.dismissAction?.invoke()

		dialogContainer.removeAllViews()
		dialogContainer.visibility = View.GONE
		// Clearing the reference makes hasDialog false, so the next attach does not call
		// removeAllViews again.
		currentDialog = null
	}
}
