/*
 * Contract for anything that can show the navigation menu when asked.
 */
package app.navigation

interface NavigationMenu {
    fun showMenu()
}
