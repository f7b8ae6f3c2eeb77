/*
 * A username and password account form that passes its actions to an optional SignInContract
 * presenter and switches between a signed-out layout and a signed-in layout. While the
 * create-account area is showing, the sign-in button works in two steps: the first press hides
 * that area and shows the form, and later presses read the fields and sign in. Sign-in only goes
 * ahead when the device reports a network connection. With no network it shows a toast instead.
 */
package app.account.view

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.R
import app.ads.util.toast
import q.a.b.auth.UserCredentials
import app.common.DeviceInfo
import app.config.getItemsConfig
import app.tve.signin.presenter.SignInContract

class CredentialsAccountView(private val ctx: Context): RelativeLayout(ctx), SignInView2 {

    init {
        inflate(ctx, R.layout.account_view, this)

        findViewById<TextView>(R.id.signInBtn)!!.setOnClickListener {
            // This branch is tested before the network check, so the first press works offline and
            // only reveals the inputs.
            if (findViewById<RelativeLayout>(R.id.createAccountBtnLayout)!!.visibility == View.VISIBLE) {
                findViewById<RelativeLayout>(R.id.createAccountBtnLayout)!!.visibility = View.GONE
                showSignInLayout()
            } else if (DeviceInfo.isNetworkConnected(ctx)) {
                signIn()
            } else {
                this.toast(ctx.getString(R.string.login_disabled_network_error))
            }
        }
        // The layout resource holds the start visibility as an integer, so it must be one of
        // View's visibility constants.
        findViewById<RelativeLayout>(R.id.createAccountBtnLayout)!!.visibility = resources.getInteger(R.integer.account_create_account_button_visibility)
        findViewById<TextView>(R.id.createAccountBtn)!!.setOnClickListener {
            presenter?.showProviderHelp()
        }
        findViewById<TextView>(R.id.signOutBtn)!!.setOnClickListener {
            confirmSignOut()
        }
    }

    /**
     * Until this is set, presses that go through the presenter do nothing, although visibility
     * changes still happen.
     */
    override var presenter: SignInContract? = null

    override fun confirmSignOut() {
        presenter?.showSignOutConfirm(context.resources.getString(R.string.sign_out_msg))
    }

    override fun showSignInLayout() {
        // When called from the sign-in handler, the create-account area has just been hidden, so
        // that path always shows the inputs. They stay hidden only while the area is still
        // visible.
        if (findViewById<RelativeLayout>(R.id.createAccountBtnLayout)!!.visibility == android.view.View.VISIBLE) {
            findViewById<EditText>(R.id.username_input)!!.visibility = android.view.View.GONE
            findViewById<EditText>(R.id.password_input)!!.visibility = android.view.View.GONE
        } else {
            findViewById<EditText>(R.id.username_input)!!.visibility = android.view.View.VISIBLE
            findViewById<EditText>(R.id.password_input)!!.visibility = android.view.View.VISIBLE
        }
        // Both fields are cleared on every call, so returning from the signed-in state starts with
        // empty inputs.
        findViewById<EditText>(R.id.username_input)!!.text.clear()
        findViewById<EditText>(R.id.password_input)!!.text.clear()
        findViewById<RelativeLayout>(R.id.signInLayout)!!.visibility = android.view.View.VISIBLE
        findViewById<RelativeLayout>(R.id.signOutLayout)!!.visibility = android.view.View.GONE
    }

    override fun showSignedIn(userName: String) {
        findViewById<RelativeLayout>(R.id.signInLayout)!!.visibility = android.view.View.GONE
        findViewById<RelativeLayout>(R.id.signOutLayout)!!.visibility = android.view.View.VISIBLE
        // trimMargin strips the indent up to the bar, giving the label string, a newline, then the
        // user name.
        val signedInLabelContent = """${context.resources.getString(R.string.signed_in_as)}
      |$userName""".trimMargin()
        if (!getItemsConfig().hidesSignedInLabel()) {
            findViewById<TextView>(R.id.signed_in_label)!!.text = signedInLabelContent
        }
        // Hide auth app logo if visible
        findViewById<ImageView>(R.id.authAppLogo)!!.visibility = View.GONE
    }

    override fun signIn() {
        // Surrounding whitespace is trimmed from both values, and empty fields are still sent, as
        // empty strings.
        val userName = findViewById<EditText>(R.id.username_input)!!.text.trim().toString()
        val password = findViewById<EditText>(R.id.password_input)!!.text.trim().toString()
        presenter?.signInWithCredentials(UserCredentials(user = userName, password = password))
    }
}
