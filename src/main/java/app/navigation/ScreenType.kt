/*
 * Known screen names; MenuPresenter maps a menu item's screen string onto these with valueOf,
 * which is case-sensitive.
 */
package app.navigation

enum class ScreenType {
    HomeScreen,
    ContentScreen,
    GridScreen,
    ChannelsScreen,
    UserMediaScreen,
    OptionsScreen,
    GuideScreen,
    SearchScreen,
    SecondGridScreen,
    SimpleGuideScreen,
    SecondHomeScreen,
    MovieSpringboardScreen,
    SubcategoryScreen
}
