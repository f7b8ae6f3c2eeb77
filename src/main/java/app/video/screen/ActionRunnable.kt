/*
 * Wraps a Kotlin lambda as a Runnable and calls that block on each run.
 */
package app.video.screen

class ActionRunnable(private val block: () -> Unit) : Runnable {
    override fun run() {
        block()
    }
}
