/*
 * Reports error screens as screen views. Each method turns its error type into a template and
 * tracks the template title with its path, extended by the affected category or series.
 */
package app.analytics.tracker

import ads.tracking.CategoryError
import ads.tracking.ContentServiceError
import ads.tracking.SeriesError
import ads.tracking.trackScreenView
import app.analytics.event.EventListener2

class ErrorTracker(
    private val tracker: EventListener2
) {

    fun trackCategoryError(
        type: CategoryError,
        categoryName: String
    ) {
        val template = type.toErrorTemplate()
        tracker.trackScreenView(template.title, "${template.path}/$categoryName")
    }

    fun trackError(type: ContentServiceError) {
        val template = type.toErrorTemplate()
        tracker.trackScreenView(template.title, template.path)
    }

    fun trackSeriesError(
        type: SeriesError,
        seriesTitle: String,
        seriesId: String
    ) {
        val template = type.toErrorTemplate()
        // For example, a template path P with title "Drama" and id "12" gives the path "P/Drama -
        // 12".
        tracker.trackScreenView(template.title, "${template.path}/$seriesTitle - $seriesId")
    }

    companion object {
        const val TAG = "ErrorAnalyticsTracker"
        const val ERROR_PATH = "/Errors"
    }
}
