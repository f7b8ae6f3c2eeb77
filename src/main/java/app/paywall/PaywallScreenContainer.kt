/*
 * Hosts the paywall inside a screen view and shares the activity's orientation delegate with it.
 * It uses the view that the hosting BaseActivity supplies, or the default layout when none is
 * given. It then adds that view as its only child.
 */
package app.paywall

import android.content.Context
import android.view.View
import app.ui.base.BaseActivity
import app.ui.orientation.OrientationDelegate as OrientationRequestDelegate
import app.ui.orientation.OrientationRequester
import com.wealthfront.magellan.BaseScreenView
import tv.floatleft.flicore.ui.iap.paywall.PaywallScreen

class PaywallScreenContainer(ctx: Context) : BaseScreenView<PaywallScreen>(ctx),
    OrientationRequester {
    /**
     * Uses a safe cast, so a context that is not an OrientationRequestDelegate gives null instead
     * of throwing. It is lazy, so the cast runs on first access.
     */
    override val orientationRequestDelegate: OrientationRequestDelegate? by lazy { ctx as? OrientationRequestDelegate }

    // The hosting activity may supply its own paywall view; otherwise the default layout is used
    internal val paywallView: PaywallView = (ctx as BaseActivity).providePaywallView() ?: PaywallViewLayout(ctx)

    init {
        // Runs before the paywall view is added, so the child is attached only after the container
        // has been set up for its context.
        updateForContext(context)
        addView(paywallView as View)
    }
}
