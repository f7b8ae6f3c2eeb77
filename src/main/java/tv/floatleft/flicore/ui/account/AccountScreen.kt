/*
 * Magellan screen that shows account and sign-in settings through an AccountView driven by
 * SignInPresenter. Each time it is shown it builds a new presenter, using the session as catalog
 * source when TVE is enabled, and fills it with the user token, the sign-in flag and the
 * navigation state. It then attaches the presenter to the view and refreshes the header, plus the
 * mobile layout on non-TV devices.
 */
package tv.floatleft.flicore.ui.account

import android.content.Context
import android.view.KeyEvent
import androidx.annotation.Keep
import com.wealthfront.magellan.Screen
import com.wealthfront.magellan.support.SingleActivity
import app.R
import q.a.b.auth.ProviderState
import app.config.itemsConfig
import app.video.model.CatalogSource as ITveRepository
import app.account.view.AccountView
import app.tve.signin.presenter.SignInPresenter
import app.ui.dialogs.baseActivity
import app.ui.dialogs.baseApplication
import app.common.DeviceInfo
import app.callback.KeyListener

@Keep
open class AccountScreen(val fromScreen: String? = "") : Screen<AccountView>(), KeyListener {

    lateinit var accountPresenter: SignInPresenter

    var contentRepository: ITveRepository? = null

    /**
     * At the navigator root, back closes every activity in the affinity; returning false lets the
     * navigator pop this screen normally.
     */
    override fun handleBack(): Boolean {
        return if (SingleActivity.getNavigator().atRoot()) {
            baseActivity?.finishAffinity()
            true
        } else {
            false
        }
    }

    override fun onKeyDown(i: Int, event: KeyEvent): Boolean {
        return super<KeyListener>.onKeyDown(i, event)
    }

    override fun onKeyUp(i: Int, event: KeyEvent): Boolean {
        return super<KeyListener>.onKeyUp(i, event)
    }

    override fun createView(context: Context?): AccountView {
        return AccountView(context!!)
    }

    override fun onShow(context: Context?) {
        super.onShow(context)
        if (itemsConfig.tve) {
            // A session of another type, or a null session, throws here, since the cast is to a
            // non-null type.
            contentRepository = baseApplication?.session as ITveRepository
        }
        // When tve is off, contentRepository keeps whatever value it already had, null by default.
        accountPresenter = SignInPresenter(baseActivity, contentRepository)
        ProviderState.provider = baseApplication?.navigationState
        baseActivity?.title = activity.resources.getString(R.string.settings)
        accountPresenter.accountScreen = this
        accountPresenter
            .userName = (baseApplication?.clientConfig?.userToken ?: "")
        accountPresenter
            .signedIn = (baseApplication?.clientConfig?.isAuthenticated)
        accountPresenter
            .selectedMvpd = (baseApplication?.navigationState)
        accountPresenter.attachView(view.accountView)
        baseActivity?.updateHeader()
        if (context != null && !DeviceInfo.isTv(context)) {
            baseActivity?.updateMobileLayout()
        }
    }
}
