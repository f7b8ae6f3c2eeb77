/*
 * Reports a Cast button tap to analytics with the path "/Cast Button" and the title "Cast Button".
 */
package tv.floatleft.flicore.ui

import android.view.View
import app.analytics.FliAnalytics

object CastButtonClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        FliAnalytics.reportAdapter.setPath("/Cast Button").setTitle("Cast Button").track()
    }
}
