/*
 * An OverlayDialog variant on a text input layout that ties its positive button to the input
 * field. At construction it subscribes to RxTextView text changes of the field and converts each
 * CharSequence to a String. A non-blank value enables the button with bold text and full opacity,
 * while blank or whitespace-only text disables it at half opacity. The layout must contain both
 * the inputField and overlayDialogPositiveButton ids.
 */
package app.ui.overlay

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.Button
import android.widget.EditText
import app.base.AppResources.Layout
import app.base.AppResources.ViewIds
import com.jakewharton.rxbinding.widget.RxTextView
import rx.functions.Func1

class TextInputDialog @JvmOverloads constructor(ctx: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
                                                layoutId: Int = Layout.text_input_dialog) : OverlayDialog(ctx, attrs, defStyleAttr, layoutId) {

	init {
		// Subscribing in init means the binding starts as soon as the layout has been inflated by
		// the superclass constructor.
		observeInput()
	}

	// The positive button is only enabled while the input is not blank
	private fun observeInput() {
		// textChanges emits the current text on subscribe, so an initially empty field leaves the
		// button disabled from the start.
		RxTextView.textChanges(findViewById<EditText>(ViewIds.inputField))
				.map(toStringFunc)
				.subscribe { inputText ->
					if (!inputText.isBlank()) {
						findViewById<Button>(ViewIds.overlayDialogPositiveButton).apply {
							isEnabled = true
							typeface = Typeface.DEFAULT_BOLD
							alpha = 1f
						}
					}
					else {
						findViewById<Button>(ViewIds.overlayDialogPositiveButton).apply {
							isEnabled = false
							typeface = Typeface.DEFAULT
							alpha = 0.5f
						}
					}
				}
	}


	/**
	 * Converts each emitted CharSequence to a String so that isBlank can be checked on an
	 * immutable snapshot of the text.
	 */
	object toStringFunc : Func1<CharSequence, String> {
		override fun call(t1: CharSequence): String {
			return t1.toString()
		}
	}


}
