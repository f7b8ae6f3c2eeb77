/*
 * Lists the ten sections a menu can show, in declaration order.
 */
package app.menu

enum class MenuSection {
  SUBSCRIPTIONS,
  FAVORITES,
  ACCOUNT,
  LEGAL,
  SUPPORT,
  APP_INFO,
  APP,
  NIELSEN_OPT_OUT,
  USER_PREFERENCES,
  PRIVACY_PREFERENCES,
}
