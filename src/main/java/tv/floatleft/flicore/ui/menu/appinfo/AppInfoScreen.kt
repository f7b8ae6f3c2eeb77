/*
 * Shows the app info page. Each resume reports an "App info" page view. Each show starts a new ad
 * session, sets the title, and attaches a presenter that is built once per screen on first use.
 * onFooterClicked opens the configured partner link with an ACTION_VIEW intent.
 */
package tv.floatleft.flicore.ui.menu.appinfo

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.annotation.Keep
import app.R
import app.analytics.FliAnalytics
import app.config.appInfo
import app.ui.dialogs.baseActivity
import app.menu.appinfo.AppInfoScreenView
import app.info.presenter.AppInfoPresenter
import com.wealthfront.magellan.Screen

@Keep
class AppInfoScreen : Screen<AppInfoScreenView>() {

    private val appInfoPresenter: AppInfoPresenter by lazy {
        AppInfoPresenter(activity)
    }

    fun onFooterClicked() {
        val footerUrl = appInfo.partnerInfoLink
        // Null, empty or whitespace-only links are ignored, so no intent is started with an
        // unusable URI.
        if (!footerUrl.isNullOrBlank()) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(footerUrl))
            baseActivity?.startActivity(intent)
        }
    }

    override fun onResume(context: Context?) {
        super.onResume(context)
        val analytics = FliAnalytics
        analytics.reportAdapter.setTitle("App info").setPath("/Appinfo").track()
    }

    override fun onShow(context: Context?) {
        super.onShow(context)
        val analytics = FliAnalytics
        analytics.adsAdapter.trackNewSession()
        baseActivity?.setTitle(activity.resources.getString(R.string.info))
        appInfoPresenter.attachView(view.appInfoView)
    }

    override fun createView(context: Context?) = AppInfoScreenView(context!!)
}
