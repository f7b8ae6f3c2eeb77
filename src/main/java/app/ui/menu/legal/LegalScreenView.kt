package app.ui.menu.legal

import android.content.Context
import app.ads.util.delegates.unsafeLazy
import app.ui.base.requesters.orientation.OrientationRequestDelegate
import app.ui.orientation.OrientationRequester
import app.ui.menu.legal.view.LegalViewImpl
import f.l.a.c
import tv.floatleft.flicore.ui.menu.legal.LegalScreen

class LegalScreenView(ctx: Context)
    : c<LegalScreen>(ctx), OrientationRequester {

    /**
     * Evaluated once, on first read. A context that is not an OrientationRequestDelegate gives
     * null instead of throwing.
     */
    private val orientationDelegateLazy = unsafeLazy { ctx as? OrientationRequestDelegate }

    override val orientationRequestDelegate: OrientationRequestDelegate? by orientationDelegateLazy

    internal val legalView = LegalViewImpl(ctx)

    init {
        updateForContext(context)
        this.addView(legalView)
    }
}
