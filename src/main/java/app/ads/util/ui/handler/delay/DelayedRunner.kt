package app.ads.util.ui.handler.delay

import android.os.Handler

/**
 * Runs a block on the handler's thread after the given delay. Called as
 * DelayedRunner.runDelayed(handler, ms) { }, with a Runnable, or as DelayedRunner(handler, ms) { }.
 */
object DelayedRunner {
    fun runDelayed(handler: Handler, delayMillis: Long, block: () -> Unit) {
        handler.postDelayed(block, delayMillis)
    }

    fun runDelayed(handler: Handler, delayMillis: Long, runnable: Runnable) {
        handler.postDelayed(runnable, delayMillis)
    }

    operator fun invoke(handler: Handler, delayMillis: Long, block: () -> Unit) = runDelayed(handler, delayMillis, block)
}
