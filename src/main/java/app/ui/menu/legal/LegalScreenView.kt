/*
 * Hosts a LegalViewImpl inside a Magellan screen view for LegalScreen, and offers the host context
 * as orientation request delegate when it implements that type.
 */
package app.ui.menu.legal

import android.content.Context
import app.ui.orientation.OrientationDelegate as OrientationRequestDelegate
import app.ui.orientation.OrientationRequester
import app.ui.menu.legal.view.LegalViewImpl
import com.wealthfront.magellan.BaseScreenView
import tv.floatleft.flicore.ui.menu.legal.LegalScreen

class LegalScreenView(ctx: Context)
    : BaseScreenView<LegalScreen>(ctx), OrientationRequester {

    /**
     * Resolved on first read without locking; null when the context is any other type.
     */
    private val orientationDelegateLazy = lazy(LazyThreadSafetyMode.NONE) { ctx as? OrientationRequestDelegate }

    override val orientationRequestDelegate: OrientationRequestDelegate? by orientationDelegateLazy

    internal val legalView = LegalViewImpl(ctx)

    init {
        updateForContext(context)
        this.addView(legalView)
    }
}
