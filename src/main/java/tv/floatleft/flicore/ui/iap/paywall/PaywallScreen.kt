/*
 * Shows the paywall device-linking screen and forwards key events to KeyListener's default
 * handling. When shown, the screen reports an analytics view, creates a presenter that points back
 * to this screen and attaches it to the paywall view. On resume it takes input again. Once the
 * client is authenticated, it removes the paywall view and navigates away.
 */
package tv.floatleft.flicore.ui.iap.paywall

import android.content.Context
import android.view.KeyEvent
import androidx.annotation.Keep
import app.analytics.FliAnalytics
import app.R
import app.callback.KeyListener
import app.paywall.PaywallScreenContainer as PaywallScreenView
import app.paywall.presenter.PaywallPresenterImpl
import app.ui.dialogs.baseActivity
import app.ui.dialogs.baseApplication
import com.wealthfront.magellan.ScreenContainer
import com.wealthfront.magellan.Screen
import com.wealthfront.magellan.support.SingleActivity
import q.a.b.auth.ProviderState

@Keep class PaywallScreen : Screen<PaywallScreenView>(), KeyListener {

    override fun createView(context: Context?) = PaywallScreenView(context!!)

    /**
     * At the root, back finishes this activity and the ones below it with the same affinity, and
     * the event is consumed. Otherwise returning false lets the navigator pop the screen as usual.
     */
    override fun handleBack() = if (SingleActivity.getNavigator().atRoot()) {
        baseActivity?.finishAffinity()
        true
    } else {
        false
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent) = super<KeyListener>.onKeyDown(keyCode, event)

    override fun onKeyUp(keyCode: Int, event: KeyEvent) = super<KeyListener>.onKeyUp(keyCode, event)

    override fun onResume(context: Context?) {
        // onShow has already attached the presenter by now, so input is taken again here.
        baseActivity?.resumeInput()
        // Once signed in, drop the paywall and go back or reset the back stack to home
        if (baseApplication?.clientConfig?.isAuthenticated == true) {
            activity.findViewById<ScreenContainer>(R.id.magellan_container)!!.removeViewAt(1)
            // When the paywall is the only screen there is nothing to go back to, so the history
            // is replaced with a fresh HomeScreen.
            if (navigator?.getBackStackDescription() == "[PaywallScreen]") {
                navigator?.navigate(BackStackHomeReset)
            } else {
                navigator?.goBack()
            }
        }
        super.onResume(context)
    }

    override fun onShow(context: Context?) {
        FliAnalytics
                .reportAdapter
                .setPath("/devicelinking")
                .setTitle("Link Device")
                .track()

        val paywallPresenter = PaywallPresenterImpl(baseActivity)
        ProviderState.provider = baseApplication?.navigationState
        paywallPresenter.paywallScreen = this
        paywallPresenter.attachView((view as PaywallScreenView).paywallView)
        baseActivity?.resumeInput()
    }
}
