/*
 * Switches a TextView between two lines ending in an ellipsis and unlimited lines, choosing by its
 * current maxLines on each click.
 */
package app.ui.rows2

import android.text.TextUtils
import android.view.View
import android.widget.TextView

class EllipsizeToggleListener (private val textView: TextView) : View.OnClickListener {
    override fun onClick(v: View) {
        // The clicked view is ignored, so the constructor's TextView always toggles: above two
        // lines collapses to two, otherwise expands to Int.MAX_VALUE.
        when (textView.maxLines > 2) {
            true -> {
                textView.maxLines = 2
                textView.setEllipsize(TextUtils.TruncateAt.END)
            }
            false -> {
                textView.maxLines = Int.MAX_VALUE
                textView.setEllipsize(null)
            }
        }
    }
}
