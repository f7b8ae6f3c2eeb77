package app.menu.options

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import androidx.appcompat.widget.Toolbar
import app.base.AppResources
import app.navigation.NavigationMenu

/**
 * Version of the options view for displaying in a toolbar.
 *
 * @param menuDelegate Object which knows how to display the navigation menu.
 */
@SuppressLint("ViewConstructor", "unused")
class OptionsToolbarView(ctx: Context, private val menuDelegate: NavigationMenu)
    : OptionsView(ctx) {

    /**
     * This needs an Activity context; any other Context throws ClassCastException here.
     */
    init {
        // Set a suitable background on the toolbar
        val actionActivity = context as Activity
        val toolbar = actionActivity.findViewById<Toolbar>(AppResources.ViewIds.toolbar)
        // If the layout has no toolbar, the background is left untouched.
        toolbar?.setBackgroundResource(AppResources.drawable.options_toolbar_background)
        // The toolbar's navigation icon opens the main menu through the delegate.
        toolbar?.setNavigationOnClickListener { menuDelegate.showMenu() }
    }
}
