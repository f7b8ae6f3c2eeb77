/*
 * Declares an empty class with no members or behaviour.
 */
package app.ui.mvp.base

class PresenterMarker
