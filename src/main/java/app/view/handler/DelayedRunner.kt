/*
 * Lets callers pass the delay first and a trailing lambda to Handler.postDelayed.
 */
package app.view.handler

import android.os.Handler

fun Handler.postDelayed(delay: Long, action: () -> Unit): Boolean =
    postDelayed(ActionRunnable(action), delay)
