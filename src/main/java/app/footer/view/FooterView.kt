package app.footer.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.R
import app.config.getAppInfo
import app.footer.presenter.FooterPresenter

open class FooterView @JvmOverloads constructor(
  ctx: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : LinearLayout(ctx, attrs, defStyleAttr), CopyrightView {

  override var presenter: FooterPresenter? = null

  /**
   * Inflate layout and initialize the look and feel of the component
   */
  init {
    View.inflate(ctx, R.layout.options_footer, this)
    with(findViewById<TextView>(R.id.help_text)) {
      val client = getAppInfo()
      // Falls back to empty text if no context is available.
      text = context?.getString(R.string.help_text, client.clientContactLabel) ?: ""
    }
  }

  /**
   * Method to set the copyright on the footer.
   * Preparation of the text should already be
   * complete by the calling function. This
   * simply displays the output of the function
   */
  override fun setCopyrightText(text: String) {
    findViewById<TextView>(R.id.copyright_label).apply {
      // Displays the text exactly as given; no formatting happens here.
      this.text = text
    }
  }
}
