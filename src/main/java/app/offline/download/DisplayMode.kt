/*
 * Enumerates two display modes, ICON and SWITCH; no behaviour is attached to them.
 */
package app.offline.download

enum class DisplayMode { ICON, SWITCH }
