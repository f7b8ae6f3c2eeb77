package app.ui.mvp.base

/**
 * detach and release default to no-ops; implementers must supply view and attach.
 */
interface Binder<T> {

	val view: T?
	fun attach(value: T?)
	fun detach(value: T) {}
	fun release() {}

}
