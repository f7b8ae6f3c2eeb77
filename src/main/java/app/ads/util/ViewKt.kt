/*
 * Focus and visibility checks for views.
 */
package app.ads.util

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

fun RecyclerView.focusedChildIndex() =
		getChildAdapterPosition(focusedChild)

/**
 * Compares the view's parent-relative bounds with the full display size, so it is exact only when
 * the parent sits at the screen origin.
 */
fun View.isViewCompletelyVisible(): Boolean {
	val viewTop = top
	val viewBottom = viewTop + height
	val viewLeft = left
	val viewRight = viewLeft + width
	return viewRight <= resources.displayMetrics.widthPixels
			&& viewLeft >= 0
			&& viewBottom <= resources.displayMetrics.heightPixels
			&& viewTop >= 0
}

fun View.isVisibleOnScreen(): Boolean {
	val scrollBounds = Rect()
	// True when any part of the view is visible; the filled rectangle is discarded.
	return getGlobalVisibleRect(scrollBounds)
}
