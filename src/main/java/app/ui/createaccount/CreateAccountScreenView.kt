/*
 * Wraps the create-account layout for Magellan, preferring a view supplied by the hosting activity
 * over CreateAccountLayout.
 */
package app.ui.createaccount

import android.content.Context
import android.view.View
import app.ui.base.BaseActivity
import com.wealthfront.magellan.BaseScreenView

class CreateAccountScreenView(
    ctx: Context
) : BaseScreenView<CreateAccountScreen>(ctx) {

    /**
     * ctx must be a BaseActivity, and a supplied view must also be an Android View for addView.
     */
    internal val createAccountView: CreateAccountViewContract =
            (ctx as BaseActivity).getCreateAccountView() ?: CreateAccountLayout(ctx)

    init {
        addView(createAccountView as View)
    }
}
