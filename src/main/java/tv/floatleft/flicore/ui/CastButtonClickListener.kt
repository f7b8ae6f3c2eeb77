package tv.floatleft.flicore.ui

import android.view.View
import app.core.main.analytics.AnalyticsManager

/**
 * Only reports the cast button tap to analytics.
 */
object CastButtonClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        AnalyticsManager.reportAdapter.action("/Cast Button").label("Cast Button").send()
    }
}
