/*
 * Carries the on or off state of a toggle.
 */
package app.ui

class ToggleState(val enabled: Boolean)
