package app.common

/**
 * Lazily creates a value from the argument of the first call, using double-checked locking.
 */
open class SynchronizedLazy<T, A>(creator: (A) -> T) {
    @Volatile
    private var cachedValue: T? = null
    private var initializer: ((A) -> T)? = creator

    open fun getValue(arg: A): T {
        val value = this.cachedValue
        // The fast path reads the volatile field without taking the lock.
        if (value !== null) return value
        synchronized(this) {
            var lockedValue = this.cachedValue
            if (lockedValue == null) {
                this.cachedValue = initializer!!(arg)
                lockedValue = this.cachedValue
                // Once a value is cached, later arguments are ignored, and the creator is
                // released.
                initializer = null
            }
            @Suppress("UNCHECKED_CAST")
            return lockedValue as T
        }
    }

}
