/*
 * Account view for in-app purchase builds that collects no credentials and instead sends each
 * button to a presenter screen. Sign-in opens the paywall when the device is online. Restore opens
 * the sign-in screen. Renew opens the subscribe screen with the stored credentials. Restore and
 * renew both call trackDeviceLinking before the presenter. showSignedIn decides from the client
 * config whether the renew button is shown.
 */
package app.account.view

import android.content.Context
import android.text.method.LinkMovementMethod
import android.widget.RelativeLayout
import android.widget.TextView
import app.R
import app.ads.util.toast
import app.common.DeviceInfo
import app.tve.signin.presenter.SignInContract
import app.ui.base.BaseActivity

class IapAccountView(val ctx: Context): RelativeLayout(ctx), SignInView2 {

    init {
        val layoutId = R.layout.iap_view
        inflate(ctx, layoutId, this)

        findViewById<TextView>(R.id.restoreBtn)!!.setOnClickListener {
            dismissProgress()
        }
        findViewById<TextView>(R.id.signInBtn)!!.setOnClickListener {
            if (DeviceInfo.isNetworkConnected(ctx)) {
                signIn()
            } else {
                this.toast(ctx.getString(R.string.login_disabled_network_error))
            }
        }
        findViewById<TextView>(R.id.renewBtn)!!.setOnClickListener {
            clearState()
        }
        findViewById<TextView>(R.id.signOutBtn)!!.setOnClickListener {
            confirmSignOut()
        }
        // The safe call lets the layout omit this link, and LinkMovementMethod makes links in its
        // text respond to clicks.
        findViewById<TextView>(R.id.forgotPasswordLink)?.movementMethod = LinkMovementMethod.getInstance()
    }

    override var presenter: SignInContract? = null

    override fun clearState() {
        trackDeviceLinking()
        // The credentials are null when the context is not a BaseActivity or any link in the chain
        // is null, and the presenter is still called with that null.
        val creds = (ctx as? BaseActivity)?.mainApplication?.clientConfig?.credentials
        presenter?.showSubscribeScreen(creds)
    }

    override fun confirmSignOut() {
        presenter?.showSignOutConfirm(context.resources.getString(R.string.tve_signout_confirm_text))
    }

    override fun showSignInLayout() {
        findViewById<RelativeLayout>(R.id.signInLayout)!!.visibility = android.view.View.VISIBLE
        findViewById<RelativeLayout>(R.id.signOutLayout)!!.visibility = android.view.View.GONE
    }

    override fun showSignedIn(userName: String) {
        // Unlike clearState, this cast throws if the context is not a BaseActivity.
        val config = (ctx as BaseActivity).mainApplication.clientConfig
        // When the config is null, isSubscribed defaults to true and isTokenValid to false, so the
        // condition is false and renew stays hidden.
        if (!(config?.isSubscribed ?: true) || config?.isTokenValid ?: false) {
            findViewById<TextView>(R.id.renewBtn)!!.visibility = android.view.View.VISIBLE
        } else {
            findViewById<TextView>(R.id.renewBtn)!!.visibility = android.view.View.GONE
        }
        findViewById<RelativeLayout>(R.id.signInLayout)!!.visibility = android.view.View.GONE
        findViewById<RelativeLayout>(R.id.signOutLayout)!!.visibility = android.view.View.VISIBLE
        val signedInLabelContent = """${context.resources.getString(R.string.signed_in_as)}
      |$userName""".trimMargin()
        findViewById<TextView>(R.id.signed_in_label)!!.text = signedInLabelContent
    }

    override fun signIn() {
        presenter?.showPaywall()
    }

    override fun dismissProgress() {
        trackDeviceLinking()
        presenter?.showSignInScreen()
    }
}
