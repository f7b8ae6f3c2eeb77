/*
 * Plays content chosen in the series overlay, first asking the SeriesContentService for a saved
 * resume position. When that position is positive, the bound SeriesSpringboardPresenter confirms
 * resume or restart before playing. attach must set the binding first, because without one the
 * fetch still runs but nothing plays.
 */
package app.series.springboard2

import android.content.Context
import app.analytics.FliAnalytics
import app.analytics.event.PlaybackEvent.PlaybackType
import app.series.content.SeriesContentService
import app.ui.mvp.base.BasePresenter
import app.ui.mvp.base.Binder
import app.video.model.ContentItem2

/**
 * Presenter of the series overlay
 *     Plays the selected content, offering to resume it when a saved position exists.
 */
class SeriesSpringboardPresenter2(
        context: Context?,
        private val interactor: SeriesContentService): BasePresenter<SeriesOverlayView, SeriesSpringboardPresenter2>(context), Binder<SeriesSpringboardPresenter> {

    override var binding: SeriesSpringboardPresenter? = null

    /**
     * Holds the last fetched position and is overwritten on each selection.
     */
    private var position: Long = 0

    override fun attach(binding: SeriesSpringboardPresenter?) { this.binding = binding }

    /**
     * Play content
     */
    fun onContentSelected(content: ContentItem2) { loadResumePosition(content)}

    private fun loadResumePosition(content: ContentItem2) {

        // A null position from the service counts as 0.
        interactor.fetchResumePosition(content, { s, longPosition ->


            position = longPosition ?: 0

            // With 90000 saved, choosing resume plays from 90000 and tracks Resume, while restart
            // plays from 0 and tracks Restart; 0 or below plays from the beginning without asking.
            if (position > 0) {
                // Resume or Restart
                binding?.confirmResume { isResume: Boolean ->
                    binding?.playContent(content, if (isResume) position else 0)

                    // Tracking
                    FliAnalytics.configAdapter.trackEvent(if (isResume) PlaybackType.Resume else PlaybackType.Restart)
                }
            } else
            // Beginning
                binding?.playContent(content)

        })
    }
}
