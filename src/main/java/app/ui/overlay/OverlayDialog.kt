/*
 * Full-screen dialog view that inflates its own layout and can be configured in two ways: chained
 * with* calls on the view, or Builder fields applied once in create(). Both buttons run their
 * stored action and then ask the presenter to dismiss. startCountdown runs a one-second
 * CountDownTimer that writes a days:hours:minutes:seconds label and advances a progress bar. When
 * time runs out, the timer runs the end action. stopCountdown only clears the shared active flag,
 * and the timer cancels itself on its next tick.
 */
package app.ui.overlay

import android.content.Context
import android.graphics.Color
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.LayoutRes
import app.ads.util.toSeconds
import app.base.AppResources
import app.ui.progress.PresenterView

/**
 * The context is force-unwrapped, so passing null throws before any inflation happens.
 */
open class OverlayDialog @JvmOverloads constructor(context: Context?,
                                                   attrs: AttributeSet? = null,
                                                   defStyleAttr: Int = 0,
                                                   @LayoutRes layoutResId: Int = AppResources.Layout.overlay_dialog) : FrameLayout(context!!, attrs, defStyleAttr),
        PresenterView<OverlayDialogController> {

    override var presenter: OverlayDialogController? = null

    var positiveButtonAction: (() -> Unit)? = null
    var negativeButtonAction: (() -> Unit)? = null
    var dismissAction: (() -> Unit)? = null
    /**
     * Each countdown tick reads this flag; init and startCountdown set it, and stopCountdown
     * clears it.
     */
    private var active: Boolean = false

    init {
        // Attaches the layout as children of this view, which every later findViewById lookup
        // depends on.
        inflate(context, layoutResId, this)

        // The action runs before dismiss, so it can still read dialog state; a layout without this
        // button simply gets no listener.
        findViewById<Button>(AppResources.ViewIds.overlayDialogPositiveButton)?.setOnClickListener {
            positiveButtonAction?.invoke()
            presenter?.dismiss()
        }

        findViewById<Button>(AppResources.ViewIds.overlayDialogNegativeButton)?.setOnClickListener {
            negativeButtonAction?.invoke()
            presenter?.dismiss()
        }

        // Posting defers the focus request until the view has been attached, since focus requested
        // earlier would not take.
        post {
            findViewById<Button>(AppResources.ViewIds.overlayDialogPositiveButton)?.requestFocus()
        }

        active = true
    }

    fun withBackgroundColor(@ColorInt color: Int): OverlayDialog {
        findViewById<RelativeLayout>(AppResources.ViewIds.overlay_dialog_container).setBackgroundColor(color)

        return this
    }

    fun startCountdown(endTimeInSeconds: Long, withPresentation: Boolean, showProgress: Boolean, actionOnEnd: (() -> Unit)?): OverlayDialog {
        active = true

        // endTimeInSeconds is an absolute epoch time, converted to milliseconds before subtracting
        // now; an end 90 s ahead gives 90000 ms, and an end in the past gives a negative value.
        val millisInFuture = 1000 * endTimeInSeconds - System.currentTimeMillis()
        var itemIndex = 0
        // This value becomes the progress bar maximum, while progress advances by one per
        // one-second tick.
        val interval = toSeconds(millisInFuture).toInt()

        if (showProgress) {
            findViewById<ProgressBar>(AppResources.ViewIds.overlayDialogProgressBar).visibility = View.VISIBLE

            findViewById<ProgressBar>(AppResources.ViewIds.overlayDialogProgressBar).max = interval

        }

        // Ticks every 1000 ms, so each tick is one step of itemIndex.
        object : CountDownTimer(millisInFuture, 1000) {
            // Prefixes values below ten with a single zero
            fun twoDigits(value: Long): String {
                if (value < 10) {
                    return "0$value"
                }
                return value.toString()
            }

            override fun onTick(millisUntilFinished: Long) {
                // Counts ticks since start, and the progress bar shows this count.
                itemIndex++
                val seconds = millisUntilFinished / 1000

                // For 93784 seconds left, minutes is 1563 % 60 = 3, hours is 26 % 24 = 2 and days
                // is 1, giving the label 01:02:03:04.
                val minutes = (seconds / 60) % 60
                val hours = ((seconds / 60) / 60) % 24
                val days = ((seconds / 60) / 60) / 24

                if (withPresentation) {
                    findViewById<TextView>(AppResources.ViewIds.overlayDialogDescription).setTextOrHide("${twoDigits(days)}:${twoDigits(hours)}:${twoDigits(minutes)}:${twoDigits(seconds % 60)}")
                }

                if (showProgress) {
                    findViewById<ProgressBar>(AppResources.ViewIds.overlayDialogProgressBar).progress = itemIndex
                }

                // Checked after the views update, so stopCountdown takes effect up to one tick
                // later; a cancelled timer never reaches onFinish.
                if (!active) {
                    cancel()
                }
            }

            override fun onFinish() {
                // Runs only when the timer ran its full length without being cancelled.
                actionOnEnd?.invoke()
            }
        }.start()

        return this
    }

    fun withDismissAction(action: (() -> Unit)?): OverlayDialog {
        this.dismissAction = action
        return this
    }

    fun withFooter(message: String?): OverlayDialog {
        findViewById<TextView>(AppResources.ViewIds.overlayDialogFooter).setTextOrHide(message)
        return this
    }

    fun withMessage(message: String?): OverlayDialog {
        findViewById<TextView>(AppResources.ViewIds.overlayDialogMessage).setTextOrHide(message)
        return this
    }

    fun withNegativeButtonAction(action: (() -> Unit)?): OverlayDialog {
        this.negativeButtonAction = action
        return this
    }

    fun withNegativeButtonText(message: String?): OverlayDialog {
        findViewById<Button>(AppResources.ViewIds.overlayDialogNegativeButton).setTextOrHide(message)
        return this
    }

    fun withPositiveButtonAction(action: (() -> Unit)?): OverlayDialog {
        this.positiveButtonAction = action
        return this
    }

    fun withPositiveButtonText(message: String?): OverlayDialog {
        findViewById<Button>(AppResources.ViewIds.overlayDialogPositiveButton).setTextOrHide(message)
        return this
    }

    fun withTitle(message: String?): OverlayDialog {
        findViewById<TextView>(AppResources.ViewIds.overlayDialogTitle).setTextOrHide(message)
        return this
    }

    fun stopCountdown() {
        active = false
    }

    open class Builder(val context: Context) {
        @JvmField
        var title: String? = null
        @JvmField
        var message: String? = null
        @JvmField
        var footer: String? = null
        @JvmField
        var positiveText: String? = null
        @JvmField
        var positiveAction: (() -> Unit)? = null
        @JvmField
        var negativeText: String? = null
        @JvmField
        var negativeAction: (() -> Unit)? = null
        @JvmField
        var backgroundColor: Int = Color.BLACK

        fun create(): OverlayDialog {
            val modal = OverlayDialog(context)

            // applyTextOrHide only hides on null and never sets VISIBLE, whereas the footer goes
            // through the dialog's setTextOrHide.
            modal.findViewById<TextView>(AppResources.ViewIds.overlayDialogTitle).applyTextOrHide(title)
            modal.findViewById<TextView>(AppResources.ViewIds.overlayDialogMessage).applyTextOrHide(message)
            modal.withFooter(footer)
            modal.findViewById<Button>(AppResources.ViewIds.overlayDialogPositiveButton).applyTextOrHide(positiveText)
            modal.findViewById<Button>(AppResources.ViewIds.overlayDialogNegativeButton).applyTextOrHide(negativeText)
            modal.findViewById<RelativeLayout>(AppResources.ViewIds.overlay_dialog_container).setBackgroundColor(backgroundColor)

            // The dialog's actions start as null, so skipping a null here leaves them unset.
            if (this.positiveAction != null) {
                modal.positiveButtonAction = this.positiveAction
            }

            if (this.negativeAction != null) {
                modal.negativeButtonAction = this.negativeAction
            }

            return modal
        }

        fun withBackgroundColor(color: String?): Builder {
            // A null color keeps the current value, and a string that parseColor rejects falls
            // back to black.
            if (color != null) {
                backgroundColor = try {
                    Color.parseColor(color)
                } catch (e: IllegalArgumentException) {
                    Color.BLACK
                }
            }

            return this
        }

        fun withFooter(text: String?): Builder {
            footer = text
            return this
        }

        fun withMessage(text: String?): Builder {
            message = text
            return this
        }

        fun withNegativeAction(action: (() -> Unit)?): Builder {
            negativeAction = action
            return this
        }

        fun withNegativeText(text: String?): Builder {
            negativeText = text
            return this
        }

        fun withPositiveAction(action: (() -> Unit)?): Builder {
            positiveAction = action
            return this
        }

        fun withPositiveText(text: String?): Builder {
            positiveText = text
            return this
        }

        fun withTitle(text: String?): Builder {
            title = text
            return this
        }

        /**
         * Non-null text is set but visibility is left as inflated, and null text hides the view.
         */
        private fun TextView.applyTextOrHide(text: String?) {
            text?.let {
                this.text = it
            } ?: run {
                this.visibility = View.GONE
            }
        }
    }

    /**
     * The nullable receiver skips views the layout lacks; non-null text also makes the view
     * visible again after an earlier hide.
     */
    private fun TextView?.setTextOrHide(text: String?) {
        if (this != null) {
            if (text != null) {
                this.text = text
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }
    }
}
