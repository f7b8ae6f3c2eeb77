/*
 * Adds a debounce delegate factory to Delegates, alongside the standard observable one. It wraps
 * DebounceProperty, forwards onChanged to the given callback and defaults the quiet period to one
 * second.
 */
package app.view.delegate

import kotlin.properties.Delegates
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

fun <T> Delegates.debounce(
    value: T,
    delayMillis: Long = 1000L,
    onChange: (property: KProperty<*>, oldValue: T, newValue: T) -> Unit
): ReadWriteProperty<Any?, T> {
    return object : DebounceProperty<T>(value, delayMillis) {
        override fun onChanged(property: KProperty<*>, oldValue: T, newValue: T) =
            onChange(property, oldValue, newValue)
    }
}
