package app.ui.mvp.base

/**
 * detach and release default to no-ops; implementers must supply binding and attach.
 */
interface Binder<T> {

	val binding: T?
	fun attach(value: T?)
	fun detach(value: T) {}
	fun release() {}

}
