/*
 * Pairs a list position with whether that position is selected.
 */
package app.ui

class IndexedSelection(val index: Int, val selected: Boolean)
