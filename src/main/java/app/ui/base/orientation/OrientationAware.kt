package app.ui.base.orientation

/**
 * Marks a screen view that sets its own orientation; BaseActivity re-applies its default
 * orientation only for views without it.
 */
interface OrientationAware
