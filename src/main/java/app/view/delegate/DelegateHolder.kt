/*
 * Property delegate whose getValue prefers the weakly held instance and falls back to the
 * initializer, returning null when neither gives a value.
 */
package app.view.delegate

import java.lang.ref.WeakReference
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

// Holds the value weakly and recreates it from the initializer once it has been collected
class DelegateHolder<T>(private val initializer: (() -> T)?) : ReadWriteProperty<Any?, T?> {
    /**
     * The initializer runs once eagerly, at construction.
     */
    private var cachedRef: WeakReference<T>? = initializer?.let { WeakReference(it.invoke()) }

    override fun getValue(thisRef: Any?, property: KProperty<*>): T? {
        cachedRef?.get()?.apply {
            return this
        }
        initializer?.invoke()?.apply {
            cachedRef = WeakReference(this)
        }?.apply {
            return this
        }
        return null
    }

    /**
     * Assigning null clears the cache, so the next read calls the initializer again.
     */
    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
        cachedRef = value?.let { WeakReference(it) }
    }
}
