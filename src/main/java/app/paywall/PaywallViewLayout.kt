/*
 * Builds the default paywall from an inflated layout and fills in the description text. Its
 * buttons call the presenter when clicked. Skip is the exception: it calls the navigator directly
 * and replaces the current screen with the home screen. Resource integers decide which buttons are
 * shown.
 */
package app.paywall

import android.content.Context
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import app.R
import app.base.AppResources
import app.config.getAppInfo
import app.paywall.presenter.PaywallPresenter
import com.wealthfront.magellan.support.SingleActivity
import tv.floatleft.flicore.ui.home.HomeScreen

class PaywallViewLayout(ctx: Context) : RelativeLayout(ctx), PaywallView {
    override var presenter: PaywallPresenter? = null

    init {
        inflate(ctx, AppResources.Layout.paywall_view, this)

        // Puts the app's configured paywall description into the shared description string
        // resource.
        val uiText = ctx.getString(R.string.iap_paywall_description_text, getAppInfo().paywallDescription)

        val paywallDesc = findViewById<TextView>(AppResources.ViewIds.paywall_description)
        // The non-null assertion throws during construction if the inflated layout lacks this view
        // id.
        paywallDesc!!.text = uiText

        findViewById<TextView>(R.id.createAccountBtn)!!.setOnClickListener {
            // The presenter is set after construction, so clicks do nothing until it is assigned.
            presenter?.createAccount()
        }

        findViewById<TextView>(R.id.signInBtn)!!.setOnClickListener {
            presenter?.showSignInScreen(true)
        }

        // Does not go through the presenter, so presenter overrides never apply to skipping.
        findViewById<TextView>(R.id.skipBtn)!!.setOnClickListener {
            SingleActivity.getNavigator().replace(HomeScreen())
        }

        findViewById<TextView>(R.id.previewBtn)!!.setOnClickListener {
            presenter?.showPreview(true)
        }

        // The integers are passed as View visibility values, so each must be View.VISIBLE,
        // View.INVISIBLE or View.GONE.
        findViewById<TextView>(R.id.createAccountBtn)!!.visibility = resources.getInteger(R.integer.paywall_button_create_account_visibility)

        findViewById<TextView>(R.id.skipBtn)!!.visibility = resources.getInteger(R.integer.paywall_button_skip_visibility)
        findViewById<TextView>(R.id.previewBtn)!!.visibility = resources.getInteger(R.integer.paywall_button_preview_visibility)

        //Linkify forgotPasswordLink
        findViewById<TextView>(AppResources.ViewIds.forgotPasswordLink)?.movementMethod = LinkMovementMethod.getInstance()
    }
}
