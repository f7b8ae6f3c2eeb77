package app.ui.header

/**
 * What an activity may supply for screen headers (BaseActivity.getHeaderProvider); the mobile
 * activity supplies none.
 */
interface HeaderProvider
