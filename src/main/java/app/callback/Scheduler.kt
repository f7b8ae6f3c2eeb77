/*
 * Posts one task on a handler after a delay and tracks it with an active flag and a stopped flag,
 * beside a name-keyed callback map.
 */
package app.callback

import android.os.Handler
import app.ads.util.toSeconds

interface Scheduler<T> {
    val handler: Handler

    var task: Runnable

    var callbacks: MutableMap<String, (T) -> Unit>

    val tag: String

    var stopped: Boolean

    var active: Boolean

    fun addCallback(name: String, callback: (T) -> Unit) {
        // Reusing a name replaces the earlier callback, so each name holds one.
        callbacks[name] = callback
    }

    fun removeCallback(name: String) {
        callbacks.remove(name)
    }

    fun startDelayed(delay: Long) {
        "$tag: schedule $delay ms (${toSeconds(delay)} s)"
        active = true
        handler.postDelayed(task, delay)
    }

    fun stop() {
        "$tag: stop"
        active = false
        // A null token clears every pending message on this handler, not only task.
        handler.removeCallbacksAndMessages(null)
        stopped = true
    }

    fun isActive(): Boolean = active

    fun isSuspended(): Boolean = stopped

}
