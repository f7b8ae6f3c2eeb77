/*
 * Wraps a Kotlin lambda as a Runnable so that Runnable-based APIs can run it.
 */
package app.guide.player

class ActionRunnable(private val action: ()->Unit): Runnable {
    override fun run() {
        action.invoke()
    }
}
