/*
 * RelativeLayout that inflates legal_view into itself and writes supplied policy text into its
 * policyText TextView, offering its context as orientation delegate when the context implements
 * that type.
 */
package app.ui.menu.legal.view

import android.content.Context
import android.widget.RelativeLayout
import android.widget.TextView
import app.R
import app.ui.orientation.OrientationDelegate as OrientationRequestDelegate
import app.ui.orientation.OrientationRequester
import app.ui.menu.legal.presenter.LegalPresenter

class LegalViewImpl(ctx: Context)
    : RelativeLayout(ctx), OrientationRequester, LegalView {
    override var presenter: LegalPresenter? = null
    private val orientationDelegateLazy = lazy(LazyThreadSafetyMode.NONE) { ctx as? OrientationRequestDelegate }
    override val orientationRequestDelegate by orientationDelegateLazy

    init {
        inflate(ctx, R.layout.legal_view, this)
        updateForContext(context)
    }

    override fun setPolicyText(text: String) {
        // Looked up on every call, so the inflated layout must contain the policyText id.
        this.findViewById<TextView>(R.id.policyText).apply {
            this.text = text
        }
    }
}
