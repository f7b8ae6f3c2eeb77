/*
 * A sign-in panel that inflates its own layout and passes user actions to an attached
 * SignInContract presenter. A sign-in click reaches the presenter only when the device reports a
 * network connection; otherwise a toast gives the reason. A sign-out click asks the presenter to
 * show a confirmation. The presenter updates the panel through showSignInLayout and showSignedIn,
 * which switch between two sub-layouts, and through loadAuthAppLogo.
 */
package app.account.view

import android.app.Activity
import android.content.Context
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.R
import q.a.b.auth.AuthLogoUtils
import app.common.DeviceInfo
import app.ads.util.toast as showMessage
import app.tve.signin.presenter.SignInContract
import app.video.model.MvpdProvider

class SignInLayout(val ctx: Context) : RelativeLayout(ctx), SignInView2 {
    /**
     * The owner sets this after construction; while it is null, every click that is forwarded is
     * silently dropped.
     */
    override var presenter: SignInContract? = null

    init {
        inflate(ctx, R.layout.tve_view, this)

        findViewById<TextView>(R.id.signInBtn)!!.setOnClickListener {
            if (DeviceInfo.isNetworkConnected(ctx)) {
                signIn()
            } else {
                showMessage(ctx.getString(R.string.login_disabled_network_error))
            }
        }
        findViewById<TextView>(R.id.signOutBtn)!!.setOnClickListener { confirmSignOut() }
    }

    override fun confirmSignOut() {
        presenter?.showSignOutConfirm(
                context.resources.getString(R.string.tve_signout_confirm_text))
    }

    override fun showSignInLayout() {
        // The two sub-layouts are exclusive: each state method shows one and hides the other.
        findViewById<RelativeLayout>(R.id.signInLayout)!!.visibility = VISIBLE
        findViewById<RelativeLayout>(R.id.signOutLayout)!!.visibility = GONE

    }

    override fun showSignedIn(userName: String) {
        findViewById<RelativeLayout>(R.id.signInLayout)!!.visibility = GONE
        findViewById<RelativeLayout>(R.id.signOutLayout)!!.visibility = VISIBLE
        findViewById<TextView>(R.id.signed_in_label)!!.text = context.resources.getString(R.string.tve_signout_text)
        findViewById<ImageView>(R.id.authAppLogo)!!.visibility = VISIBLE
    }

    override fun loadAuthAppLogo(mvpdList: List<MvpdProvider>?, mvpdProvider: MvpdProvider?) {
        // The context is cast to Activity, so this view must be built with an Activity context.
        AuthLogoUtils.showAuthAppLogo(mvpdList, mvpdProvider, findViewById<ImageView>(R.id.authAppLogo)!!, ctx as Activity)
    }

    override fun signIn() {
        presenter?.showMvpdList()
    }
}
