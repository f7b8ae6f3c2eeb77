package app.menu.options

import android.content.Context
import app.base.AppResources
import app.footer.presenter.CopyrightPresenter
import app.footer.presenter.DefaultOptionsPresenter
import app.navigation.NavigationMenu
import app.navigation.bridge.ScreenDefinition
import app.ui.base.BaseActivity
import app.ui.dialogs.baseActivity
import app.ui.mvp.base.clearBound
import app.ui.mvp.base.notifyBoundValue
import com.wealthfront.magellan.Screen

/**
 * Display a menu of options for the user
 */
open class OptionsMenuScreen : Screen<OptionsToolbarView>(),
    OptionsDisplay, NavigationMenu {
    /**
     * The object controlling the main part of the options
     */
    private val optionsPresenter by lazy { DefaultOptionsPresenter(activity) }

    /**
     * The object that controls the footer of the options.
     */
    private val optionsFooterPresenter by lazy { CopyrightPresenter(activity) }

    /**
     * Called when the screen is hidden
     *
     * @param context the context passed in on hiding
     */
    override fun onHide(context: Context?) {
        // Only the list presenter is unbound on hide; the footer presenter keeps its view.
        super.onHide(context)

        // Disassociate from the presenter.
        clearBound(this, optionsPresenter)
    }

    /**
     * Called when the screen is shown
     *
     * @param context the context passed in on showing
     */
    override fun onShow(context: Context?) {
        super.onShow(context)

        baseActivity?.apply {
            // The title is set only when a base activity is found.
            title = activity.resources.getString(AppResources.StringIds.options_toolbar_title)
        }

        // Apply the list presenter with the new view
        val menuView = view.optionsListView
        // Both presenters attach before the bound notification below, so the list presenter
        // already has its view when it is notified.
        optionsPresenter.attachView(menuView)

        // Apply the footer presenter with its new view
        val footerView = view.optionsFooterView
        optionsFooterPresenter.attachView(footerView)

        // Notify the presenter that its view is bound.
        notifyBoundValue(this, optionsPresenter)
    }

    /**
     * Request that the currently hosting `Context` show the main menu.
     */
    override fun showMenu() {
        (activity as? BaseActivity)?.let { baseActivity ->
            baseActivity.menuPresenter?.let { menu ->
                menu.showMenuView()
            }
        }
    }

    /**
     * Show an options sub-menu (overridable to display menu in different ways).
     */
    override fun showOption(option: ScreenDefinition, argument: String?) {
        // This always throws, so subclasses must override it before any sub-screen can be opened.
        throw Error("Attempt to show OptionsScreen without overriding showOption() behavior.")
    }

    /**
     * Create the view for this activity. Default is the toolbar view.
     */
    override fun createView(context: Context?): OptionsToolbarView =
        OptionsToolbarView(context!!, this)
}
