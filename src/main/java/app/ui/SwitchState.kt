/*
 * Carries the on or off state of a switch.
 */
package app.ui

class SwitchState(val enabled: Boolean)
