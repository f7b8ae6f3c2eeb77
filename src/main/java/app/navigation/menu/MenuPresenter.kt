/*
 * Presents the navigation menu and acts as the ScreenView bound to a Navigator. populateMenu picks
 * the main or second menu from config, based on the current Magellan screen. It sorts the chosen
 * items by defaultActionScreen and hands them to the activity. navigateToOption turns a chosen
 * item into a navigation call, and setScreenAsCurrent records which item matches the visible
 * screen.
 */
package app.navigation.menu

import android.view.ViewGroup
import app.view.delegate.debounce as observable
import app.base.AppResources
import app.config.getAppInfo
import app.config.getNavigationConfig
import app.navigation.Navigator
import app.navigation.ScreenType
import app.navigation.bridge.ScreenDefinition
import app.ui.base.BaseActivity
import app.ui.menu.MenuView
import app.ui.mvp.base.BasePresenter
import app.ui.overlay.createDialog
import app.video.model.Card
import com.wealthfront.magellan.Screen
import tv.floatleft.flicore.config.FLIConfigModel.MenuItem
import tv.floatleft.flicore.ui.secondhomescreen.SecondHomeScreen
import kotlin.properties.Delegates

internal class MenuPresenter(private val activity: BaseActivity?) : BasePresenter<MenuView, ScreenView>(activity), ScreenView {


    /**
     * Orders map entries by their MenuItem's defaultActionScreen; compareValues puts null first,
     * so the values 2, null and 0 come out as null, 0, 2. Any other pair compares equal, and a
     * value that is not a MenuItem throws ClassCastException.
     */
    internal class MenuItemComparator<T> : Comparator<T> {
        override fun compare(a: T, b: T): Int {
            return when {
                a is Map.Entry<*, *> && b is Map.Entry<*, *> -> {
                    compareValues(a.value?.let { (it as MenuItem).defaultActionScreen }, b.value?.let { (it as MenuItem).defaultActionScreen })
                }
                else -> 0
            }
        }
    }


    /**
     * Stays null until attach is called, and until then every navigation call is skipped.
     */
    override var binding: Navigator? = null

    override fun attach(value: Navigator?) {
        binding = value
    }


    override var content: Card? = null

    /**
     * Uses the app's debounce delegate under the name observable, with 100L. The callback runs on
     * the UI thread: true calls showMenuView, and false calls setMenuVisible with its default
     * false.
     */
    override var shouldShowMenu: Boolean by Delegates.observable(false, 100L) { _, _, showMenu ->
        activity?.runOnUiThread {
            if (showMenu) showMenuView() else setMenuVisible()
        }
    }

    override var currentOption: MenuItem? = null

    override var isMenuShown = false

    var menuType : MenuType? = null

    /**
     * Looked up from the single-activity navigator on every access, so it always reflects the
     * current top screen.
     */
    private val currentScreen: Screen<*>
        get() = com.wealthfront.magellan.support.SingleActivity.getNavigator().currentScreen()

    override fun onViewAttached(view: MenuView) {
        super.onViewAttached(view)
        populateMenu()
    }

    override fun showCloseDialog() {
        val dialogClose = createDialog(activity)
        // The message includes the app's publisher name.
        dialogClose.withMessage(activity?.getString(AppResources.StringIds.close_app_dialog_message, getAppInfo().publisher))
                .withPositiveButtonText(activity?.resources?.getString(AppResources.StringIds.confirm)).withPositiveButtonAction {
                    // Confirming closes every activity in this task's affinity.
                    activity?.finishAffinity()
                }.withNegativeButtonText(activity?.resources?.getString(AppResources.StringIds.cancel)).withNegativeButtonAction {
                    dialogClose.removeView(dialogClose)
                }
        activity?.showDialog(dialogClose)
    }

    /**
     * valueOf throws for a string that is not a ScreenType name, so such strings are treated as
     * class names. For example, "GridScreen" becomes showOption(GridScreen, option), and any other
     * string becomes a ScreenDefinition. The catch also covers exceptions thrown by the binding
     * call in the first branch.
     */
    override fun navigateToOption(option: MenuItem) {
        try {
            val screen = ScreenType.valueOf(option.screen)
            if (screen == ScreenType.SecondHomeScreen)
                // SecondHomeScreen gets the stored content card and no option.
                binding?.showContentOption(screen, content)
            else binding?.showOption(screen, option)
        } catch (ex: Exception) {
            val definition = ScreenDefinition(option.screen)
            binding?.showOption(definition, option)
        }
    }

    fun showMenuView() {
        view?.clearMenu()
    }

    fun setMenuVisible(visible: Boolean = false) {
        view?.setMenuHidden(visible)
    }

    fun setDrawerOpen(opened: Boolean) {
        view?.setInteractive(opened)
    }

    /**
     * menuType remembers which menu was loaded last. Calling this again while the same menu
     * applies yields null, so the activity is not updated again. If navigation is disabled,
     * nothing changes.
     */
    override fun populateMenu() {
        val config = getNavigationConfig().navigationMenu
        val menuItems = ArrayList<Map.Entry<String, MenuItem>>()
        if (config.enabled) {
            // The second menu is used only while the second home screen is shown
            val menuToShow = if (config.secondNavigationMenuItems?.menuItems?.toList()?.firstOrNull { it.second.screen == currentScreen.javaClass.simpleName } != null  && currentScreen is SecondHomeScreen) {
                // menuType is set before the items are checked, so an empty menu still counts as
                // loaded.
                if (menuType != MenuType.SecondHomeMenu) {
                    menuType = MenuType.SecondHomeMenu
                    config.secondNavigationMenuItems
                } else null
            } else {
                if (menuType != MenuType.HomeMenu) {
                    menuType = MenuType.HomeMenu
                    config.navigationMenuItems
                } else null
            }
            menuToShow?.menuItems?.let {
                for (menuItem in it) {
                    menuItems.add(menuItem)
                }
            }
            // With no items, the activity is left untouched.
            if (menuItems.isNotEmpty()) {
                if (menuItems.size > 1)
                    menuItems.sortWith(MenuItemComparator())
                activity?.updateMenuOptions(menuItems)
                activity?.refreshMenu()
            }
        }
    }

    override fun refreshView() {
        view?.dismiss()
    }

    /**
     * Searches only the main navigationMenuItems, in map order. For screen "GuideScreen" with
     * order 3, the first entry whose screen is "GuideScreen" or whose defaultActionScreen is 3
     * wins.
     */
    override fun setScreenAsCurrent(screen: String, order: Int?) {
        var lastSelected : MenuItem? = null
        val config = getNavigationConfig().navigationMenu
        val localMenu = config.navigationMenuItems?.menuItems
        // The first item matching by screen name, or by defaultActionScreen == order when an
        // order is given, wins.
        val filter = localMenu?.filter { it.value.screen == screen || (order != null && it.value.defaultActionScreen == order) }?.toList()?.firstOrNull()
        if (filter != null) lastSelected = filter.second
        // With no match, it falls back to the entry whose defaultActionScreen is 0, or to null if
        // none exists.
        currentOption = if (lastSelected != null) lastSelected else localMenu?.filter { it.value.defaultActionScreen == 0 }?.toList()?.firstOrNull()?.second
    }

}
