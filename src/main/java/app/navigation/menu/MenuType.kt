/*
 * Records which configured menu MenuPresenter last loaded, so an unchanged menu is not reloaded.
 */
package app.navigation.menu

enum class MenuType {
    HomeMenu,
    SecondHomeMenu
}
