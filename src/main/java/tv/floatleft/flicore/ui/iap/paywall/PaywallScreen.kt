package tv.floatleft.flicore.ui.iap.paywall

import android.content.Context
import android.view.KeyEvent
import androidx.annotation.Keep
import app.analytics.FliAnalytics
import app.R
import app.callback.KeyListener
import app.paywall.PaywallScreenView
import app.paywall.presenter.PaywallPresenterImpl
import app.ui.dialogs.getBaseActivity
import app.ui.dialogs.getBaseApplication
import com.wealthfront.magellan.ScreenContainer
import f.l.a.p
import f.l.a.v.c
import q.a.b.auth.ProviderState

@Keep class PaywallScreen : p<PaywallScreenView>(), KeyListener {

    override fun createView(context: Context?) = PaywallScreenView(context!!)

    /**
     * Returning true marks back as handled after finishing every activity in the task. False
     * leaves back to the default handling.
     */
    override fun handleBack() = if (c.s().h()) {
        getBaseActivity(this)?.finishAffinity()
        true
    } else {
        false
    }

    /**
     * Both supertypes offer this method, so the call names KeyListener's version explicitly.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent) = super<KeyListener>.onKeyDown(keyCode, event)

    override fun onKeyUp(keyCode: Int, event: KeyEvent) = super<KeyListener>.onKeyUp(keyCode, event)

    override fun onResume(context: Context?) {
        // Input stays suspended until onShow has attached the presenter, where it is resumed.
        getBaseActivity(this)?.suspendInput()
        // Once signed in, drop the paywall and go back or reset the back stack to home
        if (getBaseApplication(this)?.clientConfig?.isAuthenticated() == true) {
            activity.findViewById<ScreenContainer>(R.id.magellan_container).removeViewAt(1)
            if (navigator?.m() == "[PaywallScreen]") {
                navigator?.A(BackStackHomeReset)
            } else {
                navigator?.o()
            }
        }
        super.onResume(context)
    }

    override fun onShow(context: Context?) {
        FliAnalytics
                .reportAdapter()
                .screen("/devicelinking")
                .action("Link Device")
                .send()

        val paywallPresenter = PaywallPresenterImpl(getBaseActivity(this))
        // The provider is set before the presenter attaches, so attaching sees the current
        // navigation state.
        ProviderState.setProvider(getBaseApplication(this)?.navigationState)
        paywallPresenter.paywallScreen = this
        paywallPresenter.attachView((view as PaywallScreenView).paywallView)
        getBaseActivity(this)?.resumeInput()
    }
}
