/*
 * Toolbar options icon listener: each tap pushes a new OptionsScreen onto the single-activity
 * navigator.
 */
package tv.floatleft.flicore.ui

import android.view.View
import com.wealthfront.magellan.support.SingleActivity.getNavigator
import tv.floatleft.flicore.ui.menu.options.OptionsScreen

internal object OptionsClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        getNavigator().goTo(OptionsScreen())
    }
}
