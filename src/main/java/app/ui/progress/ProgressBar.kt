/*
 * Mutable holder for a progress bar's id, duration and full width.
 */
package app.ui.progress

data class ProgressBar(
		var id: String,
		var msDuration: Long,
		var maxWidth: Int)
