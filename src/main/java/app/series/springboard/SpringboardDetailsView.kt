/*
 * Details view driven by a SpringboardActionListener; implementers must provide showContent, while
 * resume, data-update and loading hooks default to doing nothing.
 */
package app.series.springboard

import app.movie.springboard.presenter.SpringboardActionListener
import app.ui.progress.PresenterView
import app.video.model.ContentItem2

interface SpringboardDetailsView : PresenterView<SpringboardActionListener> {

    fun showContent(content: ContentItem2)

    fun showResumeContent(content: ContentItem2) {}

    fun updateData(data: Map<String,String>) {}

    fun showLoadingIndicator() {}
}
