/*
 * Inflates the app info layout into a RelativeLayout and fills its text fields when the presenter
 * calls the display methods. Footer visibility is decided once, at construction, from the config
 * flag. When that flag is off, footer text set later stays hidden.
 */
package app.info.view

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.base.CoreBuildConfig as AppBuildConfig
import app.base.AppResources.Layout
import app.base.AppResources.ViewIds
import app.config.getConfig
import app.info.presenter.AppInfoContract
import org.joda.time.DateTime

class AppInfoView(ctx: Context) : RelativeLayout(ctx), AppInfoMvpView
{
    override var presenter: AppInfoContract? = null

    init
    {
        View.inflate(getContext(), Layout.app_info_view, this)
        // The footer and its separator are toggled together, so a separator never shows without
        // its footer.
        if (getConfig().isFooterEnabled)
        {
            findViewById<LinearLayout>(ViewIds.app_info_footer).visibility = View.VISIBLE
            findViewById<View>(ViewIds.footer_separator).visibility = View.VISIBLE
        }
        else
        {
            findViewById<LinearLayout>(ViewIds.app_info_footer).visibility = View.GONE
            findViewById<View>(ViewIds.footer_separator).visibility = View.GONE
        }
    }

    override fun showReleaseDate()
    {
        val time = DateTime(AppBuildConfig.buildTime)
        // Month/day/year with no zero padding; Joda-Time numbers months from one.
        val date = "${time.monthOfYear}/${time.dayOfMonth}/${time.year}"
        findViewById<TextView>(ViewIds.app_info_release_date_txt).text = date
    }

    override fun showFooter(footer: String)
    {
        findViewById<TextView>(ViewIds.app_info_footer_text).text = footer
    }

    override fun showAppVersion(appVersion: String)
    {
        findViewById<TextView>(ViewIds.app_info_build_txt).text = appVersion
    }
}
