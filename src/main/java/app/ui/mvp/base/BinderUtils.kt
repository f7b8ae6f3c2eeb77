/*
 * Drives a Binder through attach then detach, or attach(null) then release.
 */
package app.ui.mvp.base

fun <T, U: Binder<T>> notifyBoundValue(value: T, bound: U) {
	bound.attach(value)
	bound.detach(value)
}

fun <T, U: Binder<T>> clearBound(value: T, bound: U) {
	bound.attach(null)
	bound.release()
}
