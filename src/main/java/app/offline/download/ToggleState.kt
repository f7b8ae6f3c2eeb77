/*
 * Immutable holder for a single enabled flag and nothing else.
 */
package app.offline.download

class ToggleState(val enabled: Boolean)
