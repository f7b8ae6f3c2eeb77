/*
 * Drives a series springboard page: it fills the season picker and episode row, shows the focused
 * episode's details, keeps the favorite button in sync and starts playback. Watch progress lives
 * in the content service; selections save it, and refreshEpisodeState reads it back to set
 * currentSeasonIndex, currentEpisodeIndex, the highlighted row and series.nextEpisode. Playback
 * goes through loadResumePosition, which records selectedContent and the resume point, applies the
 * login and lock checks, then either plays or asks whether to resume. Screen-based actions do
 * nothing until attach supplies the screen, since each reaches it through a null-safe call.
 */
package app.series.springboard3

import android.content.Context
import android.graphics.Color
import app.ads.util.nextOrderedKeyAfter
import app.analytics.FliAnalytics
import app.analytics.event.PlaybackEvent
import app.base.AppResources
import app.base.EventBus
import q.a.b.r.config.BackgroundStyles.BackgroundStyle
import app.config.getMediaItemTemplateConfig
import app.content.rows.ContentRowView
import app.series.content.SeriesContentService
import q.a.b.r.j.description.ContentDescriptions
import app.ui.dialogs.displayDialog
import app.ui.dialogs.authenticator
import app.ui.dialogs.baseActivity
import app.ui.dialogs.showResumePlaybackDialog
import app.ui.mvp.base.Binder
import app.ui.mvp.base.BasePresenter
import app.ui.overlay.buildContentError
import app.video.model.CategorySeriesRef
import app.video.model.Episode
import app.video.model.ContentItem2 as PlaybackDetails
import app.video.model.Season
import app.video.model.Show as Series
import app.video.model.Video
import tv.floatleft.flicore.ui.springboard.movie.MovieSpringboardScreen
import tv.floatleft.flicore.ui.springboard.series.SeriesSpringboardScreen

class SeriesSpringboardPresenter(
        ctx: Context,
        series: Series,
        seriesSpringboardInteractor: SeriesContentService
) : BasePresenter<ContentRowView, SeriesSpringboardContract>(ctx),
        Binder<SeriesSpringboardScreen>,
        SeriesSpringboardContract {

    companion object {
        const val TAG = "SeriesSpringboardPresenter"
    }

    /**
     * Season key last chosen in the picker; it starts at 0 and is the fallback season when a
     * selected episode has none.
     */
    private var selectedSeason: Int = 0
    private var currentEpisodeIndex: Int = 0
    /**
     * Stays null until a refreshEpisodeState callback has read saved progress.
     */
    private var currentSeasonIndex: Int? = null
    private var series : Series = series
    private var resumePosition = 0L
    private val interactor = seriesSpringboardInteractor
    /**
     * Set by loadResumePosition's callback or by loadInitialContent; reading it before either has
     * run throws UninitializedPropertyAccessException.
     */
    private lateinit var selectedContent: PlaybackDetails

    /**
     * Exposes the screen given to attach, or null before that.
     */
    override val binding: SeriesSpringboardScreen? get() = screen

    private var screen: SeriesSpringboardScreen? = null

    /**
     * Get the resume position for the video
     * Display resume video dialog
     * When user select no:
     *  play video from beginning
     *
     * When user select yes:
     *  play video from last played position
     */
    private fun loadResumePosition(content: PlaybackDetails) {
        // The resume point (null becomes 0) and the content are stored before the checks, so the
        // later play or resume steps read them from fields.
        interactor.fetchResumePosition(content) { _, resumePosition ->
            this.resumePosition = resumePosition ?: 0
            this.selectedContent = content
            // Content that needs auth plays only for an authenticated user and only when unlocked;
            // locked content shows an error dialog, and a missing or unauthenticated authenticator
            // sends the user to login.
            if (content.videoInfo.requiresAuth) {
                val authenticator = screen?.let { it.authenticator }
                if (authenticator != null && authenticator.isAuthenticated) {
                    if (content.locked) {
                        screen?.let {
                            it.displayDialog(buildContentError(screen?.activity)
                                    .withTitle(screen?.activity?.resources?.getString(AppResources.StringIds.content_locked_title))
                                    .withMessage(screen?.activity?.resources?.getString(AppResources.StringIds.content_locked_msg))
                                    .withPositiveButtonText(screen?.activity?.resources?.getString(AppResources.StringIds.error_ok))
                                    .withDismissAction { (screen?.navigator?.currentScreen() as? SeriesSpringboardScreen)?.dismissErrorDialog() })
                        }
                    }
                    else promptResumeOrRestart()
                }
                else screen?.login()
            }
            else promptResumeOrRestart()
        }
    }

    private fun onDismiss() {
        screen?.dismissResumeDialog()
    }

    /**
     * Resume plays from the stored position and restart from 0; the matching analytics event is
     * tracked after playback is requested.
     */
    private fun onResumeOrRestartDecision(resume: Boolean) {
        FliAnalytics.reportAdapter.mediaItem = selectedContent
        screen?.playVideo(selectedContent, if (resume) resumePosition else 0)
        FliAnalytics.configAdapter.trackEvent(
                if (resume) PlaybackEvent.PlaybackType.Resume else PlaybackEvent.PlaybackType.Restart)
    }

    /**
     * Returns null instead of throwing when the string is not a color Color.parseColor accepts.
     */
    private fun parseColor(color: String): Int? {
        var ret: Int? = null
        try {
            ret = Color.parseColor(color)
        } catch (e: Exception) {
        }
        return ret
    }

    /**
     * Play video from restart or resume position
     */
    private fun promptResumeOrRestart() {
        // The dialog appears only for a positive resume point; otherwise the video starts from the
        // beginning and no resume or restart event is tracked.
        if (resumePosition > 0) {
            screen?.let {
                it.showResumePlaybackDialog(
                        { resume -> onResumeOrRestartDecision(resume) },
                        { onDismiss() })
            }
        }
        else {
            FliAnalytics.reportAdapter.mediaItem = selectedContent
            screen?.playVideo(selectedContent)
        }
    }

    /**
     * Relies on selectedContent already being set, as loadInitialContent does just before.
     */
    private fun playTrailer() {
        FliAnalytics.reportAdapter.mediaItem = selectedContent
        screen?.playTrailer(selectedContent)
    }

    private fun refreshEpisodeState() {
        interactor.fetchSeriesContent(series.id) { _, nextEpisodeKey ->
            nextEpisodeKey?.run {
                var seasonIndex = this.seasonIdx
                val episodeIndex = this.episodeIdx

                // A saved season index that is null or not among the series' season keys is
                // replaced by the first season, or 0 if none is found, and written back so later
                // reads agree.
                if (series.hasSeasons() && (seasonIndex == null || !series.seasons.containsKey(seasonIndex))) {
                    seasonIndex = series.seasons.nextOrderedKeyAfter(-1) ?: 0 // Fall back to the first season
                    interactor.saveNextEpisodeToWatchForSeries(series.id, seasonIndex, episodeIndex)
                }
                val season = series.seasons[seasonIndex]
                val seasonNumber = season?.seasonNumber
                val rowIndex = season?.episodes?.getOrNull(episodeIndex)?.run {
                    // The highlighted row is the episode's sortOrder, or its position plus one;
                    // e.g. episodeIndex 2 with no sortOrder selects row 3.
                    sortOrder ?: episodeIndex + 1
                }
                // No row is selected when the season or the episode at that index is missing.
                rowIndex?.let { view?.selectRow(seasonNumber, it) }
                series.nextEpisode = series.episodeAt(seasonIndex, episodeIndex)
                currentSeasonIndex = seasonIndex
                currentEpisodeIndex = episodeIndex
            }
        }
    }

    /**
     * Saving first means the refresh that follows reads the newly stored episode.
     */
    private fun saveProgress(episodeIndex: Int, seasonIndex: Int) {
        interactor.saveNextEpisodeToWatchForSeries(series.id, seasonIndex, episodeIndex)
        refreshEpisodeState()
    }

    override fun onEpisodeSelected(content: Episode, index: Int) {
        // The chosen episode's own season: back from the player the page shows its first season
        // again, while selectedSeason keeps the one picked before.
        saveProgress(index, content.season?.index ?: selectedSeason)
        loadResumePosition(content)
    }

    /**
     * Does nothing unless the screen has an authenticated user; the posted event carries the new
     * favorite state for other listeners.
     */
    override fun refreshFavoriteStatus() {
        screen?.let { it.authenticator }?.let {
            if (it.isAuthenticated) {
                interactor.refreshContent(series) { _, isFavorite ->
                    isFavorite?.let {
                        series.favorite = it.favorite
                        EventBus.post(CategorySeriesRef(series.category.id, series.id, it.favorite))
                        view?.updateAddRemoveButton(it)
                    }
                }
            }
        }
    }

    override fun onSeasonSelected(season: Int) {
        // Picking the season already shown returns at once, so the row is not redrawn.
        if (season == selectedSeason) return

        selectedSeason = season
        series.seasons[season]?.let { s ->
            view?.displayContentRow(s.episodes, true)
            // An empty season shows an empty row and leaves the details of the previous episode in
            // place.
            val firstEpisode = s.episodes.firstOrNull() ?: return
            showEpisodeDetails(firstEpisode, 0)
        }
    }

    // Load seasons into the springboard
    override fun onSeasonsLoaded(seasons: List<Season>) {
        // The season displayed follows the screen's current selection, or key 0 when the screen is
        // absent.
        val seasonIndex = screen?.selectedSeasonIndex ?: 0

        refreshEpisodeState()
        // Seasons without episodes are left out of the picker.
        view?.setItems(seasons.filter { it.episodes.isNotEmpty() })
        series.seasons.toString()

        series.seasons[seasonIndex]?.let { s ->
            if (s.episodes.isNotEmpty()) {
                view?.displayContentRow(s.episodes)
                val firstEpisode = s.episodes.firstOrNull() as Episode
                showEpisodeDetails(firstEpisode, 0)
            }
        }
    }

    // Load episodes into the springboard
    override fun onEpisodesLoaded(content: List<Episode>) {
        // Expects a non-empty list, since content[0] throws on an empty one.
        refreshEpisodeState()
        view?.displayContentRow(content)
        showEpisodeDetails(content[0], 0) // Show first episode on content load
    }

    override fun attach(screen: SeriesSpringboardScreen?) {
        this.screen = screen
    }

    override fun onViewAttached(view: ContentRowView) {
        super.onViewAttached(view)
        view.setRowTitles(series.title, ContentDescriptions.buildDescription(series), series.description, series.genre ?: "")
        interactor.loadHeaders { _, headers ->
            headers?.getValue("channelColor")?.apply {
                // An unparseable color value is ignored, so the view refreshes only when a valid
                // color arrives.
                parseColor(this)?.let {
                    series.year = it
                    view.refresh()
                }
            }
        }
        // The series background image is loaded only when the media item template uses the
        // background style.
        if (getMediaItemTemplateConfig().template == BackgroundStyle.Background) {
            screen?.let { it.baseActivity }?.loadBackgroundImage(series.springboardBackground)
        }
    }

    override fun detach(binding: SeriesSpringboardScreen) {
        super<Binder>.detach(binding)
    }

    override fun loadInitialContent() {
        // The saved progress names the series' next episode (the first before anything was watched).
        refreshEpisodeState()
        // With no next episode an empty PlaybackDetails is used as the trailer source.
        selectedContent = series.nextEpisode ?: PlaybackDetails()
        playTrailer()
    }

    fun setSeries(series: Series){
        this.series = series
    }

    override fun release() {
        super<Binder>.release()
    }

    fun playNextEpisode() {
        // Counts from the stored progress, which an episode that played on in the player has moved on.
        refreshEpisodeState()
        // Counts episodes in the current season, or in the flat media list when there are no
        // seasons; a missing season counts as 0.
        val episodeCount = if (series.hasSeasons()) series.seasons[currentSeasonIndex ?: 0]?.episodes?.size ?: 0 else series.media.size
        // Wraps to 0 after the last episode; e.g. with 10 episodes, index 3 moves to 4 while index
        // 9 moves to 0.
        val nextEpisodeIndex = if (currentEpisodeIndex + 1 < episodeCount) currentEpisodeIndex + 1 else 0
        val nextSeasonIndex = if (series.hasSeasons()) {
            if (nextEpisodeIndex == 0) {
                // Only a wrap moves to the season key after the current one, and a null current
                // season is treated as 1.
                series.seasons.nextOrderedKeyAfter(currentSeasonIndex ?: 1)
            }
            else currentSeasonIndex ?: 1
        } else null

        // Series without seasons are saved with a null season index.
        interactor.saveNextEpisodeToWatchForSeries(series.id, nextSeasonIndex, nextEpisodeIndex)
        refreshEpisodeState()
    }

    override fun onContentSelected(content: PlaybackDetails, index: Int) {
        // Episode is tested before Video, so an object that is both takes the episode route; any
        // other type is ignored.
        if (content is Episode) {
            onEpisodeSelected(content, index)
        }
        else if (content is Video) {
            onMovieSelected(content, index)
        }
    }

    /**
     * For an authenticated user this reloads the series and copies its favorite flag, updating
     * listeners and the button only when the flag changed; without an authenticated user the
     * screen navigates back.
     */
    override fun toggleFavorite() {
        screen?.let { it.authenticator }?.run {
            if (this.isAuthenticated) {
                interactor.loadContent(series) { _, content ->
                    content?.run {
                        if (series.favorite != this.favorite) {
                            series.favorite = this.favorite
                            EventBus.post(CategorySeriesRef(series.category.id, series.id, this.favorite))
                            view?.updateAddRemoveButton(this)
                        }
                    }
                }
                // Returning here keeps the authenticated path from also navigating back.
                return
            }
        }
        screen?.navigator?.goBack()
    }

    override fun playCurrentEpisode() {
        if (series.seasons.isNotEmpty() || series.media.isNotEmpty()) {
            // Returns silently when the current season key has no entry; the episode at
            // currentEpisodeIndex is cast to Episode.
            val episode = if (series.hasSeasons()) (series.seasons[currentSeasonIndex] ?: return).episodes[currentEpisodeIndex] as Episode
            else series.media[currentEpisodeIndex] as Episode
            loadResumePosition(episode)
        }
    }

    /**
     * Swaps the background to the episode's image and fills the subtitle fields with its title,
     * subtitle, built description and long description.
     */
    override fun showEpisodeDetails(content: Episode, index: Int) {
        screen?.let {
            it.baseActivity?.loadBackgroundImage(content.springboardBackground)
        }
        view?.setRowSubtitles(content.title, content.subtitle, ContentDescriptions.buildDescription(content), content.description)
    }

    /**
     * Hands the episode to onContentSelected, which routes it to onEpisodeSelected.
     */
    fun onAuthorizedContentSelected(content: Episode, index: Int) {
        onContentSelected(content, index)
    }

    /**
     * Movies skip the progress saving that episodes get and go straight to the resume and auth
     * flow.
     */
    override fun onMovieSelected(content: Video, index: Int) {
        loadResumePosition(content)
    }
}
