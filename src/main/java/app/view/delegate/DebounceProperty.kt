/*
 * Property delegate that applies a write only after delayMillis pass without a newer write. Each
 * setValue cancels the pending timer and schedules a fresh one, so setting 1 and then 2 within the
 * delay applies only 2 and calls onChanged once. Reads return the last applied value, and
 * onChanged runs on the timer's own thread.
 */
package app.view.delegate

import java.util.Timer
import java.util.TimerTask
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

abstract class DebounceProperty<T>(
    @Volatile private var current: T,
    private val delayMillis: Long
) : ReadWriteProperty<Any?, T> {
    private var timer: Timer? = null

    override fun getValue(thisRef: Any?, property: KProperty<*>): T = current

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {

        timer?.let {

            it.cancel()
            timer = null
        }

        val t = Timer()
        timer = t

        t.schedule(object : TimerTask() {
            override fun run() {

                val old = current
                current = value
                try {
                    onChanged(property, old, current)
                } finally {
                    t.cancel()
                }
            }
        }, delayMillis)
    }

    open fun onChanged(property: KProperty<*>, oldValue: T, newValue: T) = Unit
}
