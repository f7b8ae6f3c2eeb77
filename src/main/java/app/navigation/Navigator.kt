/*
 * Opens a menu option's screen, either by a ScreenType value or by a class-name ScreenDefinition,
 * and can pass a content card along.
 */
package app.navigation

import app.navigation.bridge.ScreenDefinition
import app.video.model.Card
import tv.floatleft.flicore.config.FLIConfigModel.MenuItem

interface Navigator {


    /**
     * Empty by default, so an implementer that does not override it silently ignores
     * definition-based navigation.
     */
    fun showOption(definition: ScreenDefinition, option: MenuItem? = null) {}
    fun showContentOption(screen: ScreenType, card: Card?, option: MenuItem? = null)
    fun showOption(screen : ScreenType, option: MenuItem? = null)

}
