/*
 * Drives the series springboard. On subscribe it binds the presenter to the view and loads the
 * seasons through the interactor, then the first season's episodes. It then refreshes the view and
 * acts on any pending autoplay deep link. Both network loads run inside autoUnsubscribe and are
 * bracketed by showLoading and hideLoading, and episode choices pass an authentication check
 * before reaching the presenter.
 */
package tv.floatleft.flicore.ui.springboard.series

import android.content.Context
import android.view.KeyEvent
import androidx.annotation.Keep
import ads.tracking.SeriesError
import app.analytics.FliAnalytics
import app.video.model.ContentItem2
import app.video.model.Episode
import app.video.model.Show as Series
import app.ui.dialogs.authenticator
import app.ui.dialogs.autoUnsubscribe
import app.ui.dialogs.baseActivity
import app.ui.dialogs.baseApplication
import app.ui.dialogs.showNetworkError
import navigation.login.LoginNavigation
import app.ui.dialogs.showServiceError
import app.ui.mvp.base.notifyBoundValue
import app.series.springboard.screen.SeriesSpringboardScreen2
import app.callback.KeyListener

@Keep
class SeriesSpringboardScreen(series: Series, autoPlay: Boolean) : SeriesSpringboardScreen2(series, autoPlay), KeyListener {

    var selectedSeasonNum = 1
    var selectedSeasonIndex = 0

    // Content that requires authentication opens the account screen for signed-out users
    private fun contentSelectionOrAccountScreen(itemWrapper: ContentItem2, position: Int) {
        val premium = itemWrapper as? Episode
        // Anything that is not an Episode, or an Episode whose videoInfo or requiresAuth is null
        // or false, goes straight to the presenter; only an explicit true needs a signed-in user.
        if (premium == null || premium.videoInfo?.requiresAuth != true) {
            seriesSpringboardPresenter.onContentSelected(itemWrapper, position)
        } else {
            val authenticator = this.authenticator
            if (authenticator != null && authenticator.isAuthenticated) {
                seriesSpringboardPresenter.onAuthorizedContentSelected(premium, position)
            } else {
                navigator?.let { LoginNavigation.showLogin(null, 1, null, it) }
            }
        }
    }

    fun notifyEpisodeFinished() {
        // Order matters: the presenter advances first and is then asked to play what is now the
        // current episode.
        seriesSpringboardPresenter.playNextEpisode()
        seriesSpringboardPresenter.playCurrentEpisode()
    }

    internal fun showError() {
        val app = this.baseApplication
        // With no application reference nothing is shown. Debuggable builds report
        // SERIES_SEASONS_NOT_AVAILABLE and show the service error; other builds show only the
        // network error.
        if (app != null) {
            if (app.isDebuggable()) {
                FliAnalytics.eventAdapter.trackSeriesError(
                    SeriesError.SERIES_SEASONS_NOT_AVAILABLE,
                    series.title,
                    series.id,
                )
                showServiceError()
            } else {
                showNetworkError()
            }
        }
    }

    internal fun tryDeepLink() {
        val playbackRequest = series.playback
        if (playbackRequest != null && playbackRequest.autoPlay) {
            // The deep link is resolved against a one-item list holding this series, and the
            // result's priority becomes the view's starting index.
            val item = seriesSpringboardInteractor.resolveDeepLink(playbackRequest, listOf(series))
            view?.setStartIndex(item.priority)
            if (item.autoPlay) {
                val media = item.details
                if (media != null) {
                    FliAnalytics.reportAdapter.mediaItem = media
                    playVideo(media)
                }
            }
            // Cleared after one attempt, so later calls such as another onSubscribe do not replay
            // the deep link.
            playbackRequest.autoPlay = false
        }
    }

    fun loadSeasonEpisodes(index: Int) {
        selectedSeasonIndex = index
        val season = series.seasons[index]
        // The season is looked up with the index as its key; an absent season or one without
        // episodes is fetched, otherwise the episodes already held are just redrawn.
        if (season == null || !season.hasEpisodes()) {
            baseActivity?.showLoading()
            this.autoUnsubscribe {
                seriesSpringboardInteractor.loadEpisode(index, series) { error, listAssets ->
                    baseActivity?.hideLoading()
                    if (error != null) {
                        showError()
                    } else {
                        listAssets?.let { seriesSpringboardPresenter.onEpisodesLoaded(it.episodes) }
                        view?.refresh()
                    }
                }
            }
        } else {
            view?.refresh()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return super<KeyListener>.onKeyDown(keyCode, event)
    }
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        return super<KeyListener>.onKeyUp(keyCode, event)
    }

    override fun onSubscribe(context: Context?) {
        super.onSubscribe(context)

        baseActivity?.showLoading()
        notifyBoundValue(this, seriesSpringboardPresenter)
        seriesSpringboardPresenter.attachView(view)

        this.autoUnsubscribe {
            seriesSpringboardInteractor.loadSeasons(series) { error, series ->
                baseActivity?.hideLoading()
                if (error != null) {
                    showError()
                } else {
                    var startSeasonIndex = 0
                    // The callback's series value is only checked for null; the seasons handed to
                    // the presenter are read from this.series.
                    if (series != null) {
                        seriesSpringboardPresenter.onSeasonsLoaded(this.series.seasons.values.toList())
                        // With seasons present, key 0 has its episodes loaded; a series without
                        // seasons is still refreshed and still tried for a deep link.
                        if (this.series.hasSeasons()) {
                            startSeasonIndex = 0
                            loadSeasonEpisodes(startSeasonIndex)
                        }
                    }

                    view?.refresh()
                    tryDeepLink()
                }
            }
        }
    }

    fun play(episodeIndex: Int, season: Int) {
        if (this.series.hasSeasons()) {
            val selectedSeason = this.series.seasons[season]
            // Example: play(2, 1) selects the episode at index 2 of season key 1 and passes 2 as
            // the position; a missing season or episode list does nothing.
            selectedSeason?.episodes?.get(episodeIndex)?.let { episode ->
                contentSelectionOrAccountScreen(
                    episode,
                    episodeIndex
                )
            }
        } else if (this.series.hasFlatAssets()) {
            // Series without seasons index into the flat media list and always report position 0.
            contentSelectionOrAccountScreen(this.series.media[episodeIndex], 0)
        }
    }

}
