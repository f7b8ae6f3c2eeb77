/*
 * A presenter-bound paywall view with an optional attach hook.
 */
package app.paywall

import app.paywall.presenter.PaywallPresenter
import app.ui.progress.PresenterView

interface PaywallView : PresenterView<PaywallPresenter> {
    /**
     * Empty by default, so implementations override it only if they need it.
     */
    fun onPresenterAttached() {}
}
