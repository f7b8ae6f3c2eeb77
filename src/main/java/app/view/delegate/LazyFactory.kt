/*
 * Builds a DelegateHolder, for use as by weakLazy { ... } on a nullable property.
 */
package app.view.delegate

fun <T> weakLazy(initializer: (() -> T)? = null): DelegateHolder<T> = DelegateHolder(initializer)
