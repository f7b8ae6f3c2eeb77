/*
 * Account screen view that, at construction, chooses one SignInView2 from the items config and
 * adds it as a child.
 */
package app.account.view

import android.content.Context
import android.view.View
import app.config.getItemsConfig
import app.ui.orientation.OrientationDelegate
import app.ui.orientation.OrientationRequester
import tv.floatleft.flicore.ui.account.AccountScreen

open class AccountView(ctx: Context): com.wealthfront.magellan.BaseScreenView<AccountScreen>(ctx), OrientationRequester {

    override val orientationRequestDelegate by lazy { ctx as? OrientationDelegate }

    internal val accountView = createAccountView(ctx)

    init {
        updateForContext(context)

        addView(accountView as View)
    }

    /**
     * The sign-in layout flag is checked before iap, so it wins when both are set; if neither is
     * set, the credentials form is used.
     */
    private fun createAccountView(context: Context): SignInView2 {
        if (getItemsConfig().usesSignInLayout()) {
            return SignInLayout(context)
        } else if (getItemsConfig().iap) {
            return IapAccountView(context)
        } else {
            return CredentialsAccountView(context)
        }
    }
}
