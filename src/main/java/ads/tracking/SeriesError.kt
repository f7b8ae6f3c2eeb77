/*
 * Builds an ErrorTemplate for series failures; its one constant yields path "/Errors/Series
 * Error/Series Seasons Not Available".
 */
package ads.tracking

enum class SeriesError(val path: String) {
    SERIES_SEASONS_NOT_AVAILABLE("Series Seasons Not Available");

    val title = "Series Error"

    fun toErrorTemplate(): ErrorTemplate {
        return ErrorTemplate(title, "/Errors/$title/$path")
    }
}
