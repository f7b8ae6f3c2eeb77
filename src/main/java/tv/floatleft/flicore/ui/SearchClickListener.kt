/*
 * Toolbar search icon listener: each tap pushes a new SearchScreen onto the single-activity
 * navigator.
 */
package tv.floatleft.flicore.ui

import android.view.View
import com.wealthfront.magellan.support.SingleActivity.getNavigator
import tv.floatleft.flicore.ui.search.SearchScreen

internal object SearchClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        getNavigator().goTo(SearchScreen())
    }
}
