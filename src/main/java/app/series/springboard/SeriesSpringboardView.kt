/*
 * Declares what a series springboard view must do for its MoreContentListener presenter: show
 * content details, fill a category row with cards (optionally marking the playing item), and show
 * loading, an error or a series.
 */
package app.series.springboard

import app.movie.springboard.presenter.MoreContentListener
import app.ui.progress.PresenterView
import app.video.model.Card
import app.video.model.ContentItem2
import app.video.model.Show as Series
import app.video.model.ContentItem as VideoCategory

interface SeriesSpringboardView : PresenterView<MoreContentListener> {

    // region Event Handlers
    fun showContentDetails(content: ContentItem2)

    // endregion Event Handlers

    // region Methods
    fun displayMoreContentRowItems(category: VideoCategory, items: List<Card>,
                                   currentContentPlaying: String? = null)

    /**
     * The empty default body lets implementers skip the loading state.
     */
    fun showLoading() {}

    fun showError(message: String)

    fun showSeries(series: Series)

    // endregion
}
