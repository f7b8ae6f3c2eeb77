/*
 * Shows the legal page. Each resume reports a "Legal" page view. Each show starts a new ad
 * session, sets the title from the shared info string, and attaches the lazily built presenter to
 * the legal view.
 */
package tv.floatleft.flicore.ui.menu.legal

import android.content.Context
import androidx.annotation.Keep
import app.R
import app.analytics.FliAnalytics
import app.ui.dialogs.baseActivity
import app.ui.menu.legal.LegalScreenView
import app.ui.menu.legal.presenter.LegalPresenterImpl
import com.wealthfront.magellan.Screen

@Keep
class LegalScreen : Screen<LegalScreenView>() {

    /**
     * Built on first access, so one presenter is reused across repeated shows of this screen.
     */
    private val legalPresenter: LegalPresenterImpl by lazy {
        LegalPresenterImpl(activity)
    }

    override fun onResume(context: Context?) {
        super.onResume(context)
        val analytics = FliAnalytics
        analytics.reportAdapter.setTitle("Legal").setPath("/Legal").track()
    }

    override fun onShow(context: Context?) {
        super.onShow(context)
        val analytics = FliAnalytics
        analytics.adsAdapter.trackNewSession()
        baseActivity?.setTitle(activity.resources.getString(R.string.info))
        legalPresenter.attachView(view.legalView)
    }

    override fun createView(context: Context?) = LegalScreenView(context!!)
}
