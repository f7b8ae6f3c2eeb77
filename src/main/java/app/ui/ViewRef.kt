/*
 * Pairs a resource id with a string view identifier.
 */
package app.ui

class ViewRef(val resId: Int, val viewId: String)
