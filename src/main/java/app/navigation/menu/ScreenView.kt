/*
 * Menu contract bound to a Navigator: it holds the shown content card and the selected option, and
 * it navigates, rebuilds the menu and shows the close dialog.
 */
package app.navigation.menu

import app.navigation.Navigator
import app.ui.mvp.base.Binder
import app.video.model.Card
import tv.floatleft.flicore.config.FLIConfigModel.MenuItem

interface ScreenView : Binder<Navigator> {
    var content: Card?
    fun navigateToOption(option: MenuItem )
    var isMenuShown : Boolean
    var currentOption: MenuItem?
    fun showCloseDialog()
    var shouldShowMenu : Boolean
    fun populateMenu()
    fun refreshView() {}
    /**
     * With order left null, only an exact match on the screen name selects an item.
     */
    fun setScreenAsCurrent(screen: String, order: Int? = null)
}
