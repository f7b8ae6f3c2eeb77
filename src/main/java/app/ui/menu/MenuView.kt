/*
 * Menu contract for a presenter-backed view. Implementers must supply the items, the hidden state
 * and interactivity. Showing, hiding, clearing and dismissing do nothing by default.
 */
package app.ui.menu

import app.ui.progress.PresenterView
import app.navigation.menu.ScreenView
import java.util.ArrayList
import tv.floatleft.flicore.config.FLIConfigModel

interface MenuView : PresenterView<ScreenView> {
    fun showMenu() {}
    fun setMenuItems(items: ArrayList<Map.Entry<String, FLIConfigModel.MenuItem>>)
    fun setMenuHidden(hidden: Boolean)
    /**
     * Calling it with no argument passes false.
     */
    fun hideMenu(hideImmediately: Boolean = false) {}
    fun clearMenu() { }
    fun dismiss() { }
    fun setInteractive(interactive: Boolean)
}
