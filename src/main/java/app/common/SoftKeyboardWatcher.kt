/*
 * Reports soft-keyboard show and hide events to a Listener by watching layout passes of an
 * activity's content view. attach creates one watcher per listener and keeps it in a shared
 * companion map, detaching any earlier watcher for the same listener first, while clearAll
 * detaches them all. Each watcher compares the window's visible frame with the root view height
 * and calls its listener only when the derived visibility changes. The companion also offers
 * one-off helpers to hide or toggle the input method.
 */
package app.common

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import app.R

class SoftKeyboardWatcher private constructor(
    act: Activity,
    private var listener: Listener?
) : ViewTreeObserver.OnGlobalLayoutListener {

    companion object {
        /**
         * Height difference, in dp, above which the keyboard counts as shown.
         */
        private const val KEYBOARD_THRESHOLD = 200
        private val listeners = HashMap<Listener, SoftKeyboardWatcher>()

        private fun removeListener(listener: Listener) {
            if (listeners.containsKey(listener)) {
                listeners[listener]!!.detach()
                listeners.remove(listener)
            }
        }

        fun attach(act: Activity, listener: Listener) {
            removeListener(listener)
            listeners[listener] = SoftKeyboardWatcher(act, listener)
        }

        fun hideKeyboard(activeView: View) {
            with(activeView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager) {
                this.hideSoftInputFromWindow(activeView.windowToken, 0)
            }
        }

        /**
         * detach only clears the watcher's own fields and does not touch the map, so the keys can
         * be walked before the map is emptied.
         */
        fun clearAll(){
            listeners.keys.forEach { listenerKey ->
                listeners[listenerKey]!!.detach()
            }
            listeners.clear()
        }

        fun toggleKeyboard(context: Context) {
            (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0)
        }
    }

    /**
     * First child of R.id.screen_container, so the activity's layout must already contain that
     * container when attach runs.
     */
    private val contentView = (act.findViewById<View>(R.id.screen_container) as ViewGroup).getChildAt(0)
    /**
     * Null until the first layout pass, so the first measurement is always reported.
     */
    private var keyboardVisible: Boolean? = null
    private val density: Float = act.resources.displayMetrics.density
    /**
     * Runs after contentView is assigned, because initializers and init blocks execute in
     * declaration order.
     */
    init { contentView.viewTreeObserver.addOnGlobalLayoutListener(this) }

    interface Listener {
        fun onVisibilityChanged(visible: Boolean)
    }

    override fun onGlobalLayout() {
        val r = Rect()
        contentView.getWindowVisibleDisplayFrame(r)
        // With a 2000 px root, a 1100 px visible frame and density 2.75, the difference is 900 /
        // 2.75 ≈ 327 dp, which is above 200, so the keyboard counts as visible; a 200 px
        // difference gives about 73 dp and counts as hidden.
        val heightDiff = contentView.rootView.height - (r.bottom - r.top)
        val isVisible = heightDiff / density > KEYBOARD_THRESHOLD
        if (listener != null && (keyboardVisible == null || isVisible != keyboardVisible)) {
            keyboardVisible = isVisible
            listener!!.onVisibilityChanged(isVisible)
        }
    }

    private fun detach() {
        // With the listener cleared, any further layout callback does nothing.
        listener = null
        contentView.viewTreeObserver.removeOnGlobalLayoutListener(this)
    }

}
