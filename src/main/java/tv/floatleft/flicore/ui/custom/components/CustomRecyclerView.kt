package tv.floatleft.flicore.ui.custom.components

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.DeviceInfo
import app.ads.util.ui.handler.delay.DelayedRunner

/**
 * [RecyclerView] that saves and restores the state of its layout manager, and
 * that can auto scroll to the next item every [AUTO_SCROLL_DELAY_MS] milliseconds
 * while its [verticalContainer] is scrolled to the top.
 */
open class CustomRecyclerView @JvmOverloads constructor(context : Context, attrs : AttributeSet? = null, defStyle : Int = 0) : RecyclerView(context, attrs, defStyle) {
    // Layout manager state that is restored once an adapter is set
    private var savedLayoutManagerState : Parcelable? = null
    /**
     * Offset / (range - extent): 0 at the top, 1 at the bottom. For example, offset 300, range
     * 1300 and extent 300 give 0.3. When the content fits (range equals extent), the percentage
     * is 0.
     */
    var verticalScrollPercentage = 0f
    val TAG : String? = CustomRecyclerView::class.java.simpleName
    var leftScrollAnchor = 0

    // Vertical list hosting this row; auto scroll only advances while it is at the top
    var verticalContainer : CustomRecyclerView? = null

    /**
     * Setting true schedules auto scrolling on devices that are neither a TV nor a
     * tablet; any other case cancels pending auto scrolling. The stored value is
     * left unchanged.
     */
    var autoScrollEnabled = false
        set(value) {
            if (value) {
                if (!DeviceInfo.isTv(getContext()) && !DeviceInfo.isTablet(getContext())) {
                    scheduleAutoScroll()
                    return
                }
            }
            // Clears every queued callback on this handler, including an AutoScrollTask already
            // waiting.
            autoScrollPending = false
            autoScrollHandler.removeCallbacksAndMessages(null)
        }
    /**
     * Handler() binds to the looper of the thread constructing this view.
     */
    private val autoScrollHandler = Handler()
    // Whether auto scrolling should run again after this view is reattached
    private var autoScrollPending = false

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (autoScrollPending) {
            scheduleAutoScroll()
        }
    }

    override fun onDetachedFromWindow() {
        autoScrollHandler.removeCallbacksAndMessages(null)
        super.onDetachedFromWindow()
    }
    private fun computeVerticalScrollPercentage() : Float {
        val position : Float
        position = if (verticalContainer != null) {
            val currentPos = verticalContainer!!.computeVerticalScrollOffset().toFloat()
            val itemExtent = verticalContainer!!.computeVerticalScrollExtent().toFloat()
            val actualScrollRange = (verticalContainer!!.computeVerticalScrollRange() - itemExtent).toFloat()
            if (actualScrollRange > 0f) currentPos / actualScrollRange else 0f
        }
        else {
            val currentPos = computeVerticalScrollOffset().toFloat()
            val itemExtent = computeVerticalScrollExtent().toFloat()
            val actualScrollRange = (computeVerticalScrollRange() - itemExtent).toFloat()
            if (actualScrollRange > 0f) currentPos / actualScrollRange else 0f
        }
        return position
    }

    /**
     * Restore the saved layout manager state and focus the first child that starts
     * at the top edge.
     */
    private fun restoreScrollPosition() {
        if (savedLayoutManagerState != null) {
            if (layoutManager != null) {
                layoutManager!!.onRestoreInstanceState(savedLayoutManagerState)
            }
            // Cleared so the state is restored only once, not on every later setAdapter.
            savedLayoutManagerState = null
            postDelayed({
                            /* Use the second child when the first one does not start at the top edge */
                            val viewOffset = if (getChildAt(0)?.top == 0) 0 else 1
                            var cur : View? = null
                            if (layoutManager != null) {
                                cur = layoutManager!!.getChildAt(viewOffset)
                            }
                            if (cur != null) {
                                // Focus is moved only if this list still holds focus when the
                                // delayed block runs.
                                if (hasFocus()) {
                                    if (!cur.hasFocus()) {
                                        cur.requestFocus()
                                    }
                                }
                            }
                        }, 100)
        }
    }

    var positionChangeListener : PositionChangeListener? = null
    /**
     * Does nothing with no adapter or an empty one. Clearing first keeps at most one pending task.
     */
    private fun scheduleAutoScroll() {
        getAdapter()?. let {
            if (it.itemCount > 0 ) {
                autoScrollHandler.removeCallbacksAndMessages(null)
                autoScrollPending = true
                DelayedRunner.runDelayed(autoScrollHandler, AUTO_SCROLL_DELAY_MS, AutoScrollTask(it))
            }
        }
    }

    override fun onRestoreInstanceState(state : Parcelable?) {
        // Only Bundles written by onSaveInstanceState below are split; any other state goes to
        // super unchanged.
        if (state is Bundle) {
            val bundle = state as Bundle
            savedLayoutManagerState = bundle.getParcelable(SAVED_LAYOUT_MANAGER_STATE)
            super.onRestoreInstanceState(bundle.getParcelable(SAVED_SUPER_STATE))
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    override fun onSaveInstanceState() : Parcelable {
        val bundle = Bundle()
        // Layout manager state is stored beside the super state and applied on the next
        // setAdapter.
        bundle.putParcelable(SAVED_SUPER_STATE, super.onSaveInstanceState())
        if (layoutManager != null) {
            bundle.putParcelable(SAVED_LAYOUT_MANAGER_STATE, layoutManager!!.onSaveInstanceState())
        }
        return bundle
    }

    override fun setAdapter(adapter : Adapter<*>?) {
        super.setAdapter(adapter)
        restoreScrollPosition()
    }

    interface PositionChangeListener {
        fun onPositionChanged(pos : Int)
    }

    inner class AutoScrollTask(private val adapter : Adapter<*>) : Function0<Unit> {
        override fun invoke() {
            advanceIfAtTop()
        }

        /**
         * Only advance if the vertical container's scroll position is zero, then
         * schedule the next run
         */
        private fun advanceIfAtTop() {
            val lm = layoutManager as? LinearLayoutManager
            // findFirstVisibleItemPosition gives -1 when nothing is visible; a non-linear layout
            // manager gives 0.
            var advancePosition = lm?.findFirstVisibleItemPosition() ?: 0
            // Reads the container's own field, which that view updates in its onScrolled. Without
            // a container the row never advances but keeps rescheduling.
            if (verticalContainer != null && verticalContainer!!.verticalScrollPercentage == 0.0f) {
                // Wraps to the start. With 5 items, position 4 goes to 0, 2 goes to 3, and -1 goes
                // to 0.
                advancePosition = if (advancePosition + 1 >= adapter.itemCount || advancePosition < 0) 0 else ++ advancePosition
                positionChangeListener?.onPositionChanged(advancePosition)
                smoothScrollToPosition(advancePosition)
            }
            // Reschedules every AUTO_SCROLL_DELAY_MS until the setter is given false or the device
            // is a TV or tablet.
            scheduleAutoScroll()
        }
    }

    companion object {
        const val SAVED_SUPER_STATE = "saved-super-state"
        const val SAVED_LAYOUT_MANAGER_STATE = "saved-layout-manager-state"
        const val AUTO_SCROLL_DELAY_MS = 8000L
    }

    init {
        addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView : RecyclerView, newState : Int) {
                when (newState) {
                    // A user drag cancels auto scroll. Idle and settling reschedule it, restarting
                    // the 8000 ms delay each time.
                    RecyclerView.SCROLL_STATE_DRAGGING -> autoScrollEnabled = false
                    RecyclerView.SCROLL_STATE_IDLE -> autoScrollEnabled = true
                    RecyclerView.SCROLL_STATE_SETTLING -> autoScrollEnabled = true
                }
            }

            override fun onScrolled(recyclerView : RecyclerView, dx : Int, dy : Int) {
                super.onScrolled(recyclerView, dx, dy)
                val lm = recyclerView.getLayoutManager() as? LinearLayoutManager
                val pos = lm?.findFirstVisibleItemPosition() ?: 0
                // Fires on every scroll step, auto scroll included, so the listener also sees
                // positions passed through after the target reported in advanceIfAtTop.
                positionChangeListener?.onPositionChanged(pos)
                // Uses the container's extents when one is set, otherwise this view's own.
                verticalScrollPercentage = computeVerticalScrollPercentage()
            }
        })
    }
}
