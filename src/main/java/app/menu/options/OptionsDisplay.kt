/*
 * Contract for displaying one options sub-screen, with an optional string argument.
 */
package app.menu.options

import app.navigation.bridge.ScreenDefinition

interface OptionsDisplay {
    /**
     * OptionsMenuScreen's default implementation throws an Error, so its subclasses must override
     * this.
     */
    fun showOption(option: ScreenDefinition, argument: String?)
}
