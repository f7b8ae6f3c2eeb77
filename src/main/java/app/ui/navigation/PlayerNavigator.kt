package app.ui.navigation

import com.wealthfront.magellan.Navigator

/**
 * The navigator that opens the player. The tablet overlays are shown on the activity's navigator,
 * which also hosts the player.
 */
fun Navigator.playerNavigator(): Navigator? = this
