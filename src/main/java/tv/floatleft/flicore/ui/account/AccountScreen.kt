package tv.floatleft.flicore.ui.account

import android.content.Context
import android.view.KeyEvent
import androidx.annotation.Keep
import f.l.a.p
import f.l.a.v.c
import app.R
import q.a.b.auth.ProviderState
import tv.floatleft.flicore.config.itemsConfig
import tv.floatleft.flicore.data.domain.ITveRepository
import app.tve.signin.presenter.SignInPresenter
import tv.floatleft.flicore.ui.base.dialogs.getBaseActivity
import tv.floatleft.flicore.ui.base.dialogs.getBaseApplication
import app.common.DeviceInfo
import app.callback.KeyListener

@Keep
open class AccountScreen(val fromScreen: String? = "") : p<AccountView>(), KeyListener {

    lateinit var accountPresenter: SignInPresenter

    var contentRepository: ITveRepository? = null

    override fun handleBack(): Boolean {
        // Returning true marks back as handled after finishing every activity in the task. False
        // leaves it to default handling.
        return if (c.s().h()) {
            getBaseActivity(this)?.finishAffinity()
            true
        } else {
            false
        }
    }

    override fun onKeyDown(i: Int, event: KeyEvent): Boolean {
        // Both supertypes declare onKeyDown, so this picks KeyListener's version explicitly.
        return super<KeyListener>.onKeyDown(i, event)
    }

    override fun onKeyUp(i: Int, event: KeyEvent): Boolean {
        return super<KeyListener>.onKeyUp(i, event)
    }

    override fun createView(context: Context?): AccountView {
        // context must be non-null or !! throws.
        return AccountView(context!!)
    }

    override fun onShow(context: Context?) {
        super.onShow(context)
        if (itemsConfig.isTveEnabled()) {
            // Set only when TVE is on. Otherwise it keeps any earlier value, null at first.
            contentRepository = getBaseApplication(this)?.session as ITveRepository
        }
        // Rebuilt on every show, and it must exist before the setters below use this lateinit
        // field.
        accountPresenter = SignInPresenter(getBaseActivity(this), contentRepository)
        ProviderState.setProvider(getBaseApplication(this)?.navigationState)
        getBaseActivity(this)?.title = activity.resources.getString(R.string.settings)
        accountPresenter.setAccountScreen(this)
        accountPresenter
            .setUserName(getBaseApplication(this)?.clientConfig?.userToken ?: "")
        accountPresenter
            .setSignedIn(getBaseApplication(this)?.clientConfig?.isAuthenticated())
        accountPresenter
            .setSelectedMvpd(getBaseApplication(this)?.navigationState)
        accountPresenter.attachView(view.accountView)
        getBaseActivity(this)?.updateHeader()
        // The mobile layout applies only with a known context on a non-TV device.
        if (context != null && !DeviceInfo.isTv(context)) {
            getBaseActivity(this)?.updateMobileLayout()
        }
    }
}
