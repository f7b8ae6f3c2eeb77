/*
 * Drives an overlay that presents one series on top of an existing container: show attaches a
 * SeriesOverlayView, reports the screen to analytics and loads seasons, and hide removes the
 * overlay again. Season, episode and favorite requests all go through one lazily built
 * SeriesContentService, and the SeriesSpringboardPresenter2 helper that handles content selection
 * is built with that same service. The overlay calls back through the ContentActionListener
 * methods. Most of them simply forward to the interface defaults, while season clicks, episode
 * clicks, favorite add and remove, and dismissal are handled here. series is lateinit and set in
 * show, so show must run before any method that reads it.
 */
package app.series.springboard2

import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import app.base.MainApplication
import app.R
import app.analytics.FliAnalytics as AnalyticsManager
import app.base.EventBus
import app.series.content.SeriesContentService
import app.series.content.SeriesContentServiceImpl
import app.ui.ViewTransition
import app.ui.actions.ContentActionListener
import app.ui.base.BaseActivity
import app.ui.mvp.base.notifyBoundValue
import app.ui.navigation.playerNavigator as playerRouter
import navigation.login.LoginNavigation
import app.ui.overlay.buildContentError
import app.ui.overlay.buildNetworkError
import app.ui.overlay.buildResumeDialog
import app.video.model.Card
import app.video.model.CategorySeriesRef
import app.video.model.ContentItem
import app.video.model.ContentItem2
import app.video.model.Episode
import app.video.model.Shelf
import app.video.model.Show
import app.video.model.Video
import app.video.model.ViewAllItem
import app.video.screen.VideoScreen
import com.wealthfront.magellan.Navigator

/**
 * All three constructor values are nullable, and each use goes through a safe call or null check
 * except the session lookup in seriesActionsLazy.
 */
class SeriesSpringboardPresenter(private val application : MainApplication?, private val view : BaseActivity?, private val router : Navigator?) : ViewTransition, ContentActionListener {
    lateinit var series : Show
    private var springboard : SeriesOverlayView? = null
    private var container : ViewGroup? = null
    /**
     * True from show until hide, whichever path calls hide.
     */
    var attached: Boolean = false
    /**
     * Written only by selectSeason, which then reads it to pick the season to display.
     */
    private var seasonIndex = 0

    /**
     * Built on first access; the !! throws a NullPointerException there if application or its
     * session is null, and Kotlin's lazy retries the initializer on the next access after a throw.
     */
    private val seriesActionsLazy: SeriesContentService by lazy {
        val resumeController = application?.eventTracker
        SeriesContentServiceImpl(resumeController, application?.session!!)
    }

    /**
     * The helper receives the same service instance returned by getSeriesActions, not a second
     * one.
     */
    private val springboardHelperLazy : SeriesSpringboardPresenter2 by lazy {
        SeriesSpringboardPresenter2(application, getSeriesActions())
    }

    private fun getSeriesActions() : SeriesContentService {
        return seriesActionsLazy
    }

    private fun getSpringboardHelper() : SeriesSpringboardPresenter2{
        return springboardHelperLazy
    }

    /**
     * Debuggable builds get the content error, whose OK button closes the overlay. Other builds
     * get the network error, which closes the overlay when dismissed. Both use the stored
     * container.
     */
    private fun showErrorDialog() {
        if (application != null && application.isDebuggable()) {
            val dialog = buildContentError(application).withPositiveButtonText(application.resources?.getString(R.string.error_ok)).withPositiveButtonAction {
                hide(container)
            }
            view?.showDialog(dialog)
        } else {
            val dialog = buildNetworkError(application).withPositiveButtonText(application?.resources?.getString(R.string.error_ok)).withDismissAction {
                hide(container)
            }
            view?.showDialog(dialog)
        }
    }

    /**
     * card must be a non-null Show, or the cast throws. The container is kept so that dialogs and
     * onDismissScreenOverlay can later call hide with it.
     */
    override fun show(container: ViewGroup?, card: Card?) {
        attached = true
        this.container = container
        series = card as Show

        notifyBoundValue(this, getSpringboardHelper())
        val overlay = SeriesOverlayView(container?.context, series, this@SeriesSpringboardPresenter)
        springboard = overlay
        container?.addView(overlay)

        // Report to analytics
        AnalyticsManager.reportAdapter.mediaItem = series.also { s ->
                s.originScreen = "SeriesSpringboard"
            }
        // For category "Drama" and series "Lost" this tracks the title "Series - Drama - Lost"
        // with the path "/Drama/Series/Lost".
        AnalyticsManager.reportAdapter.setTitle("Series - ${series.category.title} - ${series.title}").setPath("/${series.category.title}/Series/${series.title}").track()

        // Retrieve seasons
        getSeriesActions().loadSeasons(series) { throwable, show ->
            if (throwable != null) {
                // Returning here skips the refreshAdapter call below, so a failed load leaves the
                // overlay as it was.
                showErrorDialog()
                return@loadSeasons
            }
            // selectSeason(0) refreshes or starts an episode load itself. The refresh below still
            // runs, including for series without seasons, such as flat-asset series.
            if (show != null && series.hasSeasons()) {
              selectSeason(0)
            }

            springboard?.refreshAdapter()
        }
    }

    /**
     * Overrides that only call super keep the ContentActionListener or ViewTransition default
     * behaviour unchanged.
     */
    override fun addFavorite(mediaItem: ContentItem2, viewItem: View) {
        super.addFavorite(mediaItem, viewItem)
    }

    override fun addUserAction(mediaItem: ContentItem2, viewItem: View) {
        super.addUserAction(mediaItem, viewItem)
    }

    override fun hide(container: ViewGroup?) {
        attached = false
        // Detaches the overlay from the given container but keeps the springboard reference, so
        // the dialog buttons can call hide again with the stored container.
        container?.removeView(springboard)
    }

    override fun isAuthenticated(): Boolean {
        val config = application?.clientConfig
        // Reads false when application or its client config is null.
        val isAuthenticatedViaConfig = config?.isAuthenticated ?: false
        return (isAuthenticatedViaConfig)
    }

    override fun onCategoryCellClicked(category: ContentItem) {
        super.onCategoryCellClicked(category)
    }

    override fun onCategoryCellFocused(content: ContentItem, index: Int) {
        super.onCategoryCellFocused(content, index)
    }

    override fun onContentSelected(content: ContentItem2) {
        super.onContentSelected(content)
    }

    override fun onDeleteDownload(content: ContentItem2, view: View) {
        super.onDeleteDownload(content, view)
    }

    override fun onDismissScreenOverlay() {
        hide(container)
    }

    override fun onDownloadSelected(content: ContentItem2, viewItem: View) {
        super.onDownloadSelected(content, viewItem)
    }

    override fun onEpisodeThumbnailClicked(episodeIndex: Int, seasonIndex: Int) {
        selectEpisode(episodeIndex, seasonIndex)
    }

    override fun onFocus(index: Int) {
        super.onFocus(index)
    }

    override fun onGuideCellClicked(guide: Shelf) {
        super.onGuideCellClicked(guide)
    }

    override fun onMediaItemCellClicked(content: ContentItem2, thumbnailIndex: Int) {
        super.onMediaItemCellClicked(content, thumbnailIndex)
    }

    override fun onMediaItemCellFocused(content: ContentItem2, thumbnailIndex: Int) {
        super.onMediaItemCellFocused(content, thumbnailIndex)
    }

    override fun onMediaItemThumbnailClicked(content: ContentItem2) {
        super.onMediaItemThumbnailClicked(content)
    }

    override fun onMenuKey(pos: Int, direction: Int) {
        super.onMenuKey(pos, direction)
    }

    override fun onNearLastAvailableItem(numRowsToLoadMore: Int, pos: Int) {
        super.onNearLastAvailableItem(numRowsToLoadMore, pos)
    }

    override fun onNearLastAvailableRow(pos: Int) {
        super.onNearLastAvailableRow(pos)
    }

    override fun onReplaceContentOverlay(mediaItem: ContentItem2) {
        super.onReplaceContentOverlay(mediaItem)
    }

    /**
     * The season number from the row is passed unchanged as the index into series.seasons.
     */
    override fun onSeasonRowItemClicked(seasonNumber: Int, title: String?) {
        super.onSeasonRowItemClicked(seasonNumber, title)

        selectSeason(seasonNumber)
    }

    override fun onSeriesCellClicked(series: Show) {
        super.onSeriesCellClicked(series)
    }

    override fun onSeriesCellFocused(series: Show, index: Int) {
        super.onSeriesCellFocused(series, index)
    }

    override fun onSeriesSelected(content: Show) {
        super.onSeriesSelected(content)
    }

    override fun onUserActionAddSelected() {
        if (isAuthenticated()) {
            // Only a result whose favorite differs from the current series posts a
            // CategorySeriesRef event with the category id, series id and new favorite value, then
            // swaps the buttons. Errors and unchanged results do nothing visible.
            getSeriesActions().loadContent(series) { throwable, show ->
                if (show != null && series.favorite != show.favorite) {
                    EventBus.post(CategorySeriesRef(series.category.id, series.id, show.favorite))

                    // button swap.
                    updateAddRemoveButton(show)
                }
            }
        } else {
            // Users who are not signed in go to the login flow instead.
            router?.let { LoginNavigation.showLogin(null, 1, null, it) }
        }

    }

    override fun onUserActionRemoveSelected() {
        if (isAuthenticated()) {
            // Mirrors the add path, using refreshContent and the same favorite comparison.
            getSeriesActions().refreshContent(series) { throwable, show ->
                if (show != null && series.favorite != show.favorite) {
                    EventBus.post(CategorySeriesRef(series.category.id, series.id, show.favorite))

                    // Button swap.
                    updateAddRemoveButton(show)
                }
            }
        }
    }

    override fun onVideoItemCellClicked(content: ContentItem2, thumbnailIndex: Int) {
        super.onVideoItemCellClicked(content, thumbnailIndex)
    }

    override fun onVideoItemCellFocused(content: ContentItem2, thumbnailIndex: Int) {
        super.onVideoItemCellFocused(content, thumbnailIndex)
    }

    override fun onViewAllCellClicked(viewAll: ViewAllItem) {
        super.onViewAllCellClicked(viewAll)
    }

    // Restricted episodes need a signed-in user
    private fun selectContent(content : ContentItem2) {
        // The check needs all three conditions, so non-episode items and episodes that need no
        // auth always go to the helper.
        if (content is Episode && content.videoInfo.requiresAuth && !isAuthenticated()) {
            router?.let { LoginNavigation.showLogin(null, 1, null, it) }
        } else {
            getSpringboardHelper().onContentSelected(content)
        }
    }

    /**
     * Seasons take precedence over flat assets. A null season, episode list or episode makes the
     * click do nothing.
     */
    fun selectEpisode(episodeIndex: Int, seasonIndex: Int) {
        if (series.hasSeasons()) {
            var season = series.seasons[seasonIndex]
            season?.episodes?.let {
                val item = it[episodeIndex]

                if (item != null) {
                    selectContent(item)
                }
            }
        } else if (series.hasFlatAssets()) {
            selectContent(series.media[episodeIndex])
        }
    }

    /**
     * Caches the index before any episode load, so it reflects the latest request even while a
     * load is in flight.
     */
    private fun selectSeason(index: Int) {
        seasonIndex = index

        val season = series.seasons[seasonIndex]

        // Episodes are fetched only when the season is missing or empty. A season that already has
        // episodes is redrawn straight away.
        if (season == null || !season.hasEpisodes()) {
            view?.showLoading()

            // Retrieve episodes
            getSeriesActions().loadEpisode(index, series) { throwabble, show ->
                view?.hideLoading()

                if (throwabble != null) {
                    showErrorDialog()
                } else {
                    springboard?.refreshAdapter()
                }
            }
        } else {
            springboard?.refreshAdapter()
        }
    }

    override fun removeFavorite(mediaItem: ContentItem2, viewItem: View) {
        super.removeFavorite(mediaItem, viewItem)
    }

    override fun removeUserAction(mediaItem: ContentItem2, viewItem: View) {
        super.removeUserAction(mediaItem, viewItem)
    }

    /**
     * With seasons, a video whose ad break names season 2 and is titled "Pilot" gives the path
     * "/Season 2/Pilot/play". Without seasons it gives "/Pilot/play".
     */
    fun playEpisode(content: Video, seekPosition: Long = 0) {
        val path: String

        if (series.hasSeasons()) {
            path = "/Season " + content.adBreak?.seasonNumber + "/" + content.title + "/play"
        } else {
            path = "/" + content.title + "/play"
        }

        // Report to analytics
        AnalyticsManager.reportAdapter.mediaItem = content
        AnalyticsManager.reportAdapter.appendPath(path).track()

        // The player starts at seekPosition, which is 0 unless a resume position is passed.
        router?.playerRouter()?.show(VideoScreen(content, seekPosition))
    }

    override fun showCancelDownloadDialog(mediaItem: ContentItem2, viewRow: View) {
        super.showCancelDownloadDialog(mediaItem, viewRow)
    }

    override fun startListenDownloadMedia(mediaItem: ContentItem2, viewRow: View) {
        super.startListenDownloadMedia(mediaItem, viewRow)
    }

    fun playMovie(content: Episode, seekPosition: Long = 0) {
        val path: String
        if (series.hasSeasons()) {
            // Unlike playEpisode, the season number comes from the episode's own season.
            path = "/Season " + content.season?.seasonNumber + "/" + content.title + "/play"
        } else {
            path = "/" + content.title + "/play"
        }

        // Report to analytics
        AnalyticsManager.reportAdapter.mediaItem = content

        AnalyticsManager.reportAdapter

                .appendPath(path).track()

        // Play video.
        router?.playerRouter()?.show(VideoScreen(content, seekPosition))
    }

    /**
     * Episode is tested first, so an item that is both an Episode and a Video goes to playMovie.
     * Any other type plays nothing.
     */
    fun playContent(content: ContentItem2, seekPosition: Long = 0) {
        if (content is Episode) {
            playMovie(content, seekPosition)
        } else if (content is Video) {
            playEpisode(content, seekPosition)
        }
    }

    override fun toggleActionAddRemoveButton(mediaItem: ContentItem2, viewItem: View) {
        super.toggleActionAddRemoveButton(mediaItem, viewItem)
    }

    override fun toggleFavoriteButton(mediaItem: ContentItem2, viewItem: View) {
        super.toggleFavoriteButton(mediaItem, viewItem)
    }

    override fun toggleMediaDownloadButton(content: ContentItem2, viewItem: View, startDownload: Boolean) {
        super.toggleMediaDownloadButton(content, viewItem, startDownload)
    }

    /**
     * The parameter shadows the series property, so the button state follows the fetched show. A
     * null favorite changes neither button.
     */
    override fun updateAddRemoveButton(series: Show) {
        if (series.favorite == true) {
            (springboard?.findViewById<View>(R.id.user_action_add_button) as RelativeLayout?)?.visibility = View.GONE
            (springboard?.findViewById<View>(R.id.user_action_add_button) as RelativeLayout?)?.isClickable = false

            (springboard?.findViewById<View>(R.id.user_action_remove_button) as RelativeLayout?)?.visibility = View.VISIBLE
            (springboard?.findViewById<View>(R.id.user_action_remove_button) as RelativeLayout?)?.isClickable = true
        } else if (series.favorite == false) {
            (springboard?.findViewById<View>(R.id.user_action_add_button) as RelativeLayout?)?.visibility = View.VISIBLE
            (springboard?.findViewById<View>(R.id.user_action_add_button) as RelativeLayout?)?.isClickable = true

            (springboard?.findViewById<View>(R.id.user_action_remove_button) as RelativeLayout?)?.visibility = View.GONE
            (springboard?.findViewById<View>(R.id.user_action_remove_button) as RelativeLayout?)?.isClickable = false
        }
    }

    override fun watchTrailer() {
        // The series' next episode, as its saved progress names it (an unknown season key is the
        // first season): the first one before anything was watched.
        getSeriesActions().fetchSeriesContent(series.id) { _, next ->
            series.nextEpisode = next?.let { series.episodeAt(it.seasonIdx, it.episodeIdx) }
        }
        // Navigates with whatever nextEpisode holds when this line runs, and falls back to an
        // empty ContentItem2 when it is null.
        router?.goTo(VideoScreen(series.nextEpisode ?: ContentItem2(), 0))
    }

    /**
     * If view is null, no dialog appears and the callback is never invoked.
     */
    fun confirmResume(callback: (Boolean) -> Unit) {
        view?.let { activity ->
            activity.showDialog(buildResumeDialog(activity)
                    .withPositiveButtonText(application?.resources?.getString(R.string.resume_confirm))
                    .withPositiveButtonAction(ConfirmResumeAction(callback))
                    .withNegativeButtonText(application?.resources?.getString(R.string.resume_cancel))
                    .withNegativeButtonAction(CancelResumeAction(callback)))
        }
    }

    /**
     * Wraps the callback as the positive button action, so choosing resume reports true.
     */
    private class ConfirmResumeAction(val callback: (Boolean) -> Unit) : Function0<Unit> {
        override fun invoke() {
            callback.invoke(true)
        }
    }

    /**
     * Negative-button counterpart, so cancelling the resume reports false.
     */
    private class CancelResumeAction(val callback: (Boolean) -> Unit) : Function0<Unit> {
        override fun invoke() {
            callback.invoke(false)
        }
    }
}
