package app.ui.player.settings

/**
 * What an activity may supply as player settings (BaseActivity.getPlayerSettings); the mobile
 * activity supplies none.
 */
interface PlayerSettings
