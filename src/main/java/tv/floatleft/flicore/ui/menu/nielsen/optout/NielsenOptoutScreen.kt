/*
 * Shows the Nielsen measurement opt-out page with the same resume tracking and show steps as the
 * app info and legal screens. Its presenter gets the activity, the app config and this screen, and
 * close pops the screen off the navigator.
 */
package tv.floatleft.flicore.ui.menu.nielsen.optout

import android.content.Context
import androidx.annotation.Keep
import app.R
import app.analytics.FliAnalytics
import app.ui.dialogs.baseActivity
import app.ui.dialogs.baseApplication
import app.ui.menu.nielsen.optout.NielsenOptoutScreenView
import app.ui.menu.nielsen.optout.presenter.NielsenOptoutPresenter
import com.wealthfront.magellan.Screen

@Keep
class NielsenOptoutScreen : Screen<NielsenOptoutScreenView>() {

    private val optoutPresenter: NielsenOptoutPresenter by lazy {
        // Built lazily on first use; when the application is null, the presenter gets a null
        // config.
        NielsenOptoutPresenter(baseActivity, baseApplication?.appConfig, this)
    }

    fun close() {
        navigator.goBack()
    }

    override fun onResume(context: Context?) {
        super.onResume(context)
        val analytics = FliAnalytics
        analytics.reportAdapter.setTitle("Nielsen measurement").setPath("/Nielsen measurement").track()
    }

    override fun onShow(context: Context?) {
        super.onShow(context)
        val analytics = FliAnalytics
        analytics.adsAdapter.trackNewSession()
        baseActivity?.setTitle(activity.resources.getString(R.string.info))
        optoutPresenter.attachView(view.optoutView)
    }

    override fun createView(context: Context?) = NielsenOptoutScreenView(context!!)
}
