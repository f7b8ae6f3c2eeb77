package tv.floatleft.flicore.ui.custom.components

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Grid that moves focus up or down by whole rows with a smooth scroll, and swallows key events
 * while a scroll is running.
 */
class CustomGridRecyclerView @JvmOverloads constructor(context : Context, attrs : AttributeSet? = null, defStyle : Int = 0) : RecyclerView(context, attrs, defStyle) {
    /**
     * Must equal the GridLayoutManager span count. At 0, up and down resolve to the current item.
     */
    var columns = 0
    private var pendingFocusView : View? = null

    /**
     * Find the view one row below (down) or above (up) the currently focused
     * child.
     */
    private fun findNextFocusView(direction : Int) : View? {
        val current = focusedChild
        if (current != null) {
            // Throws if the layout manager is not a GridLayoutManager.
            val lm = layoutManager as GridLayoutManager
            val position = lm.getPosition(current)
            when (direction) {
                // Returns null for positions that are not laid out or are out of range. For
                // example, position 2 with 4 columns looks up -2, and the key falls back to
                // default handling.
                KeyEvent.KEYCODE_DPAD_UP -> return lm.findViewByPosition(position - columns)
                KeyEvent.KEYCODE_DPAD_DOWN -> return lm.findViewByPosition(position + columns)
            }
        }
        return null
    }

    /**
     * When scrolling, get the vertical offset between the current focused item
     * and the item to focus.
     */
    private fun getOffsetFromFocused(item : View?) : Int {
        val focused = focusedChild
        return if (focused != null && item != null) {
            (item.y - focused.y).toInt()
        }
        else 0
    }

    /**
     * When paging the selection by rows, smooth scroll by the offset.
     */
    private fun handleKeyNavigation(event : KeyEvent) : Boolean {
        val next = findNextFocusView(event.keyCode)
        if (next != null) {
            val scrollOffset = getOffsetFromFocused(next)
            if (Math.abs(scrollOffset) >= 0) {
                smoothScrollBy(0, scrollOffset)
                // Focus moves only once the scroll goes idle; see onScrollStateChanged.
                pendingFocusView = next
            }
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * When the scroll completes, focus the view that was scrolled to.
     */
    override fun onScrollStateChanged(state : Int) {
        super.onScrollStateChanged(state)
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            val view = pendingFocusView
            if (view != null) {
                if (!view.hasFocus()) {
                    view.requestFocus()
                }
                pendingFocusView = null
            }
        }
    }

    /**
     * Handle the event with our custom key navigation or the super method. While
     * scrolling, consume every key event.
     */
    override fun dispatchKeyEvent(event : KeyEvent) : Boolean {
        if (event.action == KeyEvent.ACTION_DOWN && (event.keyCode == KeyEvent.KEYCODE_DPAD_DOWN || event.keyCode == KeyEvent.KEYCODE_DPAD_UP)) {
            if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                return handleKeyNavigation(event)
            }
            // Up and down presses during a scroll are consumed, so row moves do not queue up.
            return true
        }
        if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            return super.dispatchKeyEvent(event)
        }
        return true
    }
}
