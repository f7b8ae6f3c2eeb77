/*
 * Wraps a NielsenOptOutView in a Magellan screen view for NielsenOptoutScreen, and offers the
 * hosting context as orientation request delegate when the context implements that type.
 */
package app.ui.menu.nielsen.optout

import android.content.Context
import app.ui.orientation.OrientationDelegate as OrientationRequestDelegate
import app.ui.orientation.OrientationRequester
import app.nielsen.optout.NielsenOptOutView
import com.wealthfront.magellan.BaseScreenView
import tv.floatleft.flicore.ui.menu.nielsen.optout.NielsenOptoutScreen

class NielsenOptoutScreenView(context: Context)
    : BaseScreenView<NielsenOptoutScreen>(context), OrientationRequester {

    /**
     * Resolved lazily without synchronization; null if the context is another type.
     */
    private val orientationDelegateLazy = lazy(LazyThreadSafetyMode.NONE) { context as? OrientationRequestDelegate }

    override val orientationRequestDelegate: OrientationRequestDelegate? by orientationDelegateLazy

    internal val optoutView = NielsenOptOutView(context)

    init {
        updateForContext(context)
        this.addView(optoutView)
    }
}
