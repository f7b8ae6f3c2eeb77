/*
 * Resizes progress-bar views to show saved playback progress. It collects views whose resource
 * entry name is progressBar, reads each one's ProgressBar tag, parses the matching resume entry
 * with Gson, and sets the width to position over duration times maxWidth. An exception for one
 * view is swallowed, so the rest still update.
 */
package app.ui.progress

import android.view.View
import android.view.ViewGroup
import app.video.model.ResumePosition
import com.google.gson.Gson

open class ProgressBarRestorer  {

	/**
	 * Depth-first, so a parent and its descendants can both match; views without an id never
	 * match.
	 */
	fun findViewsByEntryName(root: ViewGroup, nameEntryGoal: String): ArrayList<View> {
		val list = ArrayList<View>()
		for (i in 0 until root.childCount) {
			val child = root.getChildAt(i)

			val entry = if (child.id != View.NO_ID) {
				val resources = child.resources
				resources.getResourceEntryName(child.id)
			} else {
				null
			}

			// Match found
			if (entry == nameEntryGoal) {
				list.add(child)
			}

			if (child is ViewGroup) {
				list.addAll(findViewsByEntryName(child, nameEntryGoal))
			}
		}
		return list
	}

	fun restoreProgressBars(resumePositions: Map<String, Any?>, rootView: ViewGroup) {
		findViewsByEntryName(rootView, "progressBar")
				.filter { it.tag != null }
				.forEach {
					try {
						val tag = it.tag
						val tagObject = tag as ProgressBar

						if (resumePositions.containsKey(tagObject.id)) {
							// The map value's toString output is parsed as JSON, so it must print
							// as a ResumePosition JSON object.
							val jsonObject = resumePositions[tagObject.id].toString()
							val resumePosition = Gson().fromJson(jsonObject, ResumePosition::class.java)
							// Example: position 30000, msDuration 120000 and maxWidth 400 give
							// 0.25 and width 100; a zero duration gives a non-finite result, which
							// becomes 0.
							val percentage = try { (resumePosition.position.toFloat() / tagObject.msDuration).takeIf { it.isFinite() } ?: 0f } catch (ignored: Exception) { 0f }
							val newWidth = (percentage * tagObject.maxWidth).toInt()

							it.layoutParams = it.layoutParams.apply {
								width = newWidth
							}
						}
					} catch (error: Exception) {
						error.message
					}
				}
	}

}
