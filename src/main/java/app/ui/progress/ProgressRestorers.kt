/*
 * Holds one ProgressBarRestorer, created on first access to instance.
 */
package app.ui.progress

class ProgressRestorers {

	companion object {

		private val lazyRestorer = lazy { ProgressBarRestorer() }

		val instance
			get() = lazyRestorer.value

	}

}
