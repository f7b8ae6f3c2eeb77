/*
 * Declares a top-level string constant named TAG for this package.
 */
package app.ui.progress

const val TAG = "CellStateUpdater"
