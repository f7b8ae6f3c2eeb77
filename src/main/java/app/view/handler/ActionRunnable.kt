/*
 * Adapts a Kotlin lambda to Runnable, running it on each run call.
 */
package app.view.handler

class ActionRunnable(private val action: () -> Unit) : Runnable {
    override fun run() {
        action.invoke()
    }

}
