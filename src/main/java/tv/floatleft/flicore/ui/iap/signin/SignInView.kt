/*
 * Inflates the sign-in layout and turns its inputs into a sign-in request. The button checks the
 * network first. When connected, signIn trims both fields into UserCredentials, passes them to the
 * presenter if one is set, and hides the keyboard. The presenter starts null and is set from
 * outside; until then a tap only hides the keyboard.
 */
package tv.floatleft.flicore.ui.iap.signin

import android.content.Context
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.view.View
import android.widget.RelativeLayout
import androidx.annotation.Keep
import app.R
import q.a.b.auth.UserCredentials
import app.signin.SignInViewContract
import app.signin.presenter.SignInContract
import app.common.DeviceInfo
import app.ads.util.toast
import app.ads.util.hideKeyboard
import kotlinx.android.synthetic.main.sign_in_view.view.*

@Keep
class SignInView(ctx: Context) : RelativeLayout(ctx), SignInViewContract {

    override var presenter: SignInContract? = null

    init {
        View.inflate(ctx, R.layout.sign_in_view, this)

        // Web addresses in the second footer line become clickable links.
        Linkify.addLinks(sign_in_footer_line2, Linkify.WEB_URLS)

        signInBtn.setOnClickListener(object : OnClickListener {
            override fun onClick(view: View) {
                // Sign-in goes ahead only with a network connection; otherwise only the
                // error message is shown and no credentials reach the presenter.
                if (DeviceInfo.isNetworkConnected(ctx)) {
                    signIn()
                }
                else {
                    this@SignInView.toast(
                            ctx.getString(R.string.login_disabled_network_error)
                    )
                }
            }
        })

        // Lets links in the forgot-password text respond to taps; the ?. skips this when that view
        // is null.
        forgotPasswordLink?.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun signIn(){
        // Trimming drops leading and trailing spaces, so "  bob " is sent as "bob".
        val credentials = UserCredentials(
                user = username_input.text.trim().toString(),
                password = password_input.text.trim().toString()
        )
        presenter?.signIn(credentials)
        this.hideKeyboard()
    }
}
