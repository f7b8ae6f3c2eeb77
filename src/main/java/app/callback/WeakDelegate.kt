/*
 * Keeps its delegate weakly, so getDelegate yields null before any set or after collection.
 */
package app.callback

import java.lang.ref.WeakReference

interface WeakDelegate<T> {
    var weakDelegate: WeakReference<T>?

    fun getDelegate(): T? = weakDelegate?.get()
    fun setDelegate(value: T) {
        weakDelegate = WeakReference(value)
    }
}
