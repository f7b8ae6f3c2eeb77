/*
 * A horizontal layout manager that stops focus at both ends of a row by intercepting focus search.
 */
package tv.floatleft.flicore.ui.custom.adapters

import android.content.Context
import android.view.View

open class FeaturedLayoutManager(context : Context) : HorizontalLinearLayoutManager(context) {
    // Keeps focus on the first and last item instead of leaving the row sideways
    override fun onInterceptFocusSearch(focused : View, direction : Int):View? {
        val pos = getPosition(focused)
        when (direction) {
            View.FOCUS_RIGHT -> {
                // With 5 items, position 4 plus FOCUS_RIGHT keeps focus, while position 3 falls
                // through.
                if (pos == itemCount - 1) {
                    return focused
                }
            }
            View.FOCUS_LEFT -> {
                if (pos == 0) {
                    return focused
                }
            }
        }

        // Up, down and moves between inner items use the default search.
        return super.onInterceptFocusSearch(focused, direction)
    }
}
