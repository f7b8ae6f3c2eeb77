/*
 * A zero-sized focusable view that runs one stored callback when it gains focus and another when
 * it loses it; both setters return the view so they can be chained.
 */
package app.ui.focus

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

class FocusAwareView
@JvmOverloads
constructor(
  ctx: Context,
  attrs: AttributeSet? = null,
  defStyle: Int = 0
) : View(ctx, attrs, defStyle) {

  private var focusGainedAction: (() -> Unit)? = null
  private var focusLostAction: (() -> Unit)? = null

  init {
    // Zero width and height let the view hold focus without taking space in the layout.
    layoutParams = ViewGroup.LayoutParams(0, 0)
    isFocusable = true
    onFocusChangeListener = OnFocusChangeListener { _, gainFocus ->
      if (gainFocus) focusGainedAction?.invoke()
      else focusLostAction?.invoke()
    }
  }

  fun withFocusLost(action: () -> Unit): FocusAwareView {
    focusLostAction = action
    return this@FocusAwareView
  }

  fun withFocusGained(action: () -> Unit): FocusAwareView {
    focusGainedAction = action
    return this@FocusAwareView
  }
}
