package tv.floatleft.flicore.ui.springboard.series

import android.content.Context
import android.view.KeyEvent
import androidx.annotation.Keep
import ads.tracking.SeriesError
import app.analytics.FliAnalytics
import app.video.model.ContentItem2
import app.video.model.Episode
import app.core.base.data.model.Series
import app.core.base.ui.common.extensions.authenticator
import app.core.base.ui.common.extensions.autoUnsubscribe
import app.core.base.ui.common.extensions.baseActivity
import app.core.base.ui.common.extensions.baseApplication
import app.core.base.ui.common.extensions.createServiceError
import app.core.base.ui.common.extensions.showAccountScreen
import app.core.base.ui.common.extensions.showDefaultError
import app.core.base.ui.common.extensions.showServiceError
import app.core.base.ui.common.mvp.notifyBoundValue
import app.series.springboard.screen.SeriesSpringboardScreen2
import app.callback.KeyListener

@Keep
class SeriesSpringboardScreen(@JvmField val series: Series, autoPlay: Boolean) : SeriesSpringboardScreen2(series, autoPlay), KeyListener {

    var selectedSeasonNum = 1
    var selectedSeasonIndex = 0

    // Content that requires authentication opens the account screen for signed-out users
    private fun contentSelectionOrAccountScreen(itemWrapper: ContentItem2, position: Int) {
        // Only an Episode whose videoInfo marks it as requiring auth is gated; any other item, or
        // a null videoInfo, goes straight to the presenter.
        val premium = itemWrapper as? Episode
        if (premium == null || premium.videoInfo?.isRequiresAuth != true) {
            seriesSpringboardPresenter.onContentSelected(itemWrapper, position)
        } else {
            val authenticator = this.authenticator
            if (authenticator != null && authenticator.isAuthenticated()) {
                seriesSpringboardPresenter.onAuthorizedContentSelected(premium, position)
            } else {
                navigator?.showAccountScreen()
            }
        }
    }

    fun notifyEpisodeFinished() {
    }

    internal fun showError() {
        val app = this.baseApplication
        // With no baseApplication, no error is shown.
        if (app != null) {
            if (app.isDebuggable()) {
                FliAnalytics.eventAdapter.trackError(
                    SeriesError.SERIES_SEASONS_NOT_AVAILABLE,
                    series.title,
                    series.contentId,
                )
                showServiceError(createServiceError())
            } else {
                showDefaultError()
            }
        }
    }

    internal fun tryDeepLink() {
        val playbackRequest = series.playback
        if (playbackRequest != null && playbackRequest.autoPlay) {
            val item = seriesSpringboardInteractor.resolvePlaybackRequest(playbackRequest, listOf(series))
            view?.setStartIndex(item.startIndex)
            if (item.shouldPlay) {
                val media = item.content
                if (media != null) {
                    FliAnalytics.reportAdapter.currentContent = media
                    playVideo(media)
                }
            }
            // autoPlay is cleared after the first attempt, even when nothing played, so a later
            // refresh or resubscribe does not replay the deep link.
            playbackRequest.autoPlay = false
        }
    }

    fun loadSeasonEpisodes(index: Int) {
        // The index is stored before any fetch and must be a valid index into series.seasons.
        selectedSeasonIndex = index
        val season = series.seasons[index]
        // A missing or empty season is fetched behind a progress dialog, which is dismissed on
        // both error and success.
        if (season == null || !season.hasEpisodes()) {
            baseActivity?.showProgressDialog()
            this.autoUnsubscribe {
                seriesSpringboardInteractor.fetchSeason(index, series) { error, listAssets ->
                    baseActivity?.dismissProgressDialog()
                    if (error != null) {
                        showError()
                    } else {
                        view?.refresh()
                    }
                }
            }
        } else {
            view?.refresh()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Delegates to the KeyListener implementation rather than SeriesSpringboardScreen2's.
        return super<KeyListener>.onKeyDown(keyCode, event)
    }
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        return super<KeyListener>.onKeyUp(keyCode, event)
    }

    override fun onSubscribe(context: Context?) {
        super.onSubscribe(context)

        // The dialog shown here is dismissed in the fetchSeries callback whatever the outcome.
        baseActivity?.showProgressDialog()
        notifyBoundValue(seriesSpringboardPresenter)
        seriesSpringboardPresenter.attachView(view)

        this.autoUnsubscribe {
            // The callback's series parameter shadows the property, so this.series below refers to
            // the screen's own series.
            seriesSpringboardInteractor.fetchSeries(series) { error, series ->
                baseActivity?.dismissProgressDialog()
                if (error != null) {
                    showError()
                } else {
                    var startSeasonIndex = 0
                    if (series != null) {
                        if (this.series.hasSeasons()) {
                            startSeasonIndex = 0
                            loadSeasonEpisodes(startSeasonIndex)
                        }
                    }

                    view?.refresh()
                    // The deep link is tried only after the series fetch succeeds; on error no
                    // playback is attempted.
                    tryDeepLink()
                }
            }
        }
    }

    fun play(episodeIndex: Int, season: Int) {
        if (this.series.hasSeasons()) {
            val selectedSeason = this.series.seasons[season]
            // A missing season or episode makes this a no-op.
            selectedSeason?.episodes?.get(episodeIndex)?.let { episode ->
                contentSelectionOrAccountScreen(
                    episode,
                    episodeIndex
                )
            }
        } else if (this.series.hasFlatAssets()) {
            // Flat assets always report position 0, while seasonal episodes report their
            // episodeIndex.
            contentSelectionOrAccountScreen(this.series.assets[episodeIndex], 0)
        }
    }

}
