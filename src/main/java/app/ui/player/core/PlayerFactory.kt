package app.ui.player.core

/**
 * What an activity may supply to build players (BaseActivity.getPlayerFactory); the mobile
 * activity supplies none.
 */
interface PlayerFactory
