/*
 * Runs the search screen: when subscribed, it attaches a SearchPresenter to the view, reports
 * analytics, and listens on the EventBus for menu-key events that may open a favorites prompt.
 * Clicking a media item does one of two things. It either fetches a saved position and offers
 * resume or restart before opening a VideoScreen, or it opens a movie springboard, as an overlay
 * on tablets and as a screen otherwise. Series clicks follow the same tablet/phone split. If
 * playback needs authentication and the user is not signed in, the screen routes to AccountScreen
 * and sets refreshOnResume so onResume reruns the current query. selectedContent is shared state:
 * the favorites prompt and the duration callback set it, and the favorite toggles, the resume
 * decision and onResume read it.
 */
package tv.floatleft.flicore.ui.search

import android.content.Context
import android.view.KeyEvent
import androidx.annotation.Keep
import app.R
import app.analytics.FliAnalytics
import app.analytics.event.PlaybackEvent
import app.analytics.tracker.PlaybackTracker
import app.config.getConfig
import app.config.getSearchConfig
import app.base.EventBus
import app.video.model.ContentItem
import app.video.model.ContentItem2
import app.video.model.IndexedContent
import app.video.model.Show
import app.ui.SwitchState
import app.ui.base.BaseActivity
import app.ui.base.ScreenBase
import app.ui.dialogs.autoUnsubscribe
import app.ui.dialogs.baseActivity
import app.ui.dialogs.baseApplication
import app.ui.dialogs.authenticator
import app.ui.dialogs.showFavoritesDialog
import app.ui.dialogs.showResumePlaybackDialog
import app.navigation.NavigationMenu
import app.navigation.ScreenType
import app.platform.core.ui.search.SearchScreenView as SearchView2
import app.search.presenter.SearchPresenter
import app.movie.springboard.ui.MovieSpringboardPresenter
import app.series.springboard2.SeriesSpringboardPresenter
import app.video.screen.VideoScreen
import app.common.DeviceInfo as DeviceQueries
import com.wealthfront.magellan.Screen
import tv.floatleft.flicore.ui.account.AccountScreen
import tv.floatleft.flicore.ui.springboard.movie.MovieSpringboardScreen
import tv.floatleft.flicore.ui.springboard.series.SeriesSpringboardScreen

/**
 *
 * This is a search screen, following are the actions associates with this screen :-
 *
 * 1 - open springboard screen on card click
 * 2 - add to / remove from favorites
 */

@Keep
class SearchScreen() : ScreenBase<SearchView2>(), NavigationMenu {

    /**
     * The item last acted on. addFavoriteContent, removeFavoriteContent and
     * onResumeOrRestartDecision use it, so displayFavoritesPrompt or the fetchDuration callback
     * must set it first; while it is null, the favorite methods do nothing.
     */
    private var selectedContent: ContentItem2? = null
    private var movie: ContentItem2? = null
    /**
     * Kept so onResume can reattach the series overlay to the same show on tablets.
     */
    private var series: Show? = null
    /**
     * Set only when openScreenOrAccountScreen swaps playback for AccountScreen; onResume clears it
     * after rerunning the query.
     */
    private var refreshOnResume = false

    /**
     * Lazy, so the presenter is built on first use rather than at construction, and it gets this
     * screen as its last argument.
     */
    private val searchPresenter by lazy {
        SearchPresenter(baseActivity, baseApplication?.session, baseApplication?.eventTracker, this)
    }

    private val seriesOverlayController: SeriesSpringboardPresenter by lazy {
        SeriesSpringboardPresenter(baseApplication, baseActivity, navigator)
    }

    private val movieOverlayController: MovieSpringboardPresenter by lazy {
        MovieSpringboardPresenter(baseApplication, baseActivity, navigator, TAG)
    }

    /**
     * Read once per instance and set to false after the first subscribe, so the keyboard opens
     * automatically only on the first subscribe.
     */
    private var showKeyboardInitially = getSearchConfig().showKeyboardInitially

    override fun showMenu() {
        (activity as? BaseActivity)?.menuPresenter?.showMenuView()
    }

    /**
     * Throws if the context is null.
     */
    override fun createView(context: Context?) = SearchView2(context!!)

    /**
     * on subscribe
     */
    override fun onSubscribe(context: Context?) {
        super.onSubscribe(context)
        baseActivity?.title = activity.resources.getString(R.string.search)
        searchPresenter?.attachView( view.searchView)
        FliAnalytics.reportAdapter.setPath("/Search").setTitle("Search").track()
        if (showKeyboardInitially) {
            view.searchView.showKeyboard()
            showKeyboardInitially = false
        }
        // Resets the presenter's data only while no search has started, so a later subscribe does
        // not replace a query in progress.
        if (getSearchConfig().autoPopulate && !searchPresenter!!.searchStarted) {
            searchPresenter!!.onDataReset()
        }
        // Only IndexedContent events whose index equals KEYCODE_MENU reach onMenuKey; the
        // subscription is wrapped in autoUnsubscribe.
        autoUnsubscribe { EventBus.observe(IndexedContent::class.java)
                .subscribe { content -> if (content.index == KeyEvent.KEYCODE_MENU) onMenuKey(content.content)} }
    }

    /**
     * on unsubscribe
     */
    override fun onUnsubscribe(context: Context?) {
        super.onUnsubscribe(context)
        // Clears the analytics media item and resets the view's search state when the screen is
        // left.
        FliAnalytics.reportAdapter.mediaItem = null
        view.resetSearch()
    }

    /**
     * check favorite status and call to add / remove methods respectively
     */
    private fun toggleFavorite() {
        // live is treated as the favorite flag: true leads to removal and false to addition,
        // matching the status passed to showFavoritesDialog.
        if (selectedContent?.live == true) {
            removeFavoriteContent()
        } else {
            addFavoriteContent()
        }
    }

    /**
     * menu key handler
     */
    private fun onMenuKey(content: ContentItem2) {
        if (favoritingIsEnabled()) displayFavoritesPrompt(content)
    }

    /**
     * shows the favorites prompt for the content
     */
    fun displayFavoritesPrompt(content: ContentItem2) {
        selectedContent = content
        // The dialog callback receives a Boolean, and the favorite is toggled only when it is
        // true.
        showFavoritesDialog(content, content.live, { if (it) toggleFavorite() })
    }

    /**
     * add favorite content
     */
    fun addFavoriteContent() {
        selectedContent?.let { content ->
            searchPresenter?.addFavorite(content, { _, isFavorite ->
                if (isFavorite != null && isFavorite != content.live) {
                    content.live = isFavorite
                    view?.searchView?.updateSelectedContent(content)
                }
            })
        }
    }

    /**
     * remove favorite content
     */
    fun removeFavoriteContent() {
        selectedContent?.let { content ->
            searchPresenter?.removeFavorite(content, { _, isFavorite ->
                if (isFavorite != null && isFavorite != content.live) {
                    content.live = isFavorite
                    view?.searchView?.updateSelectedContent(content)
                }
            })
        }
    }

    /**
     * handles the resume or restart dialog decision
     */
    fun onResumeOrRestartDecision(resume: Boolean) {
        // Resume uses resumePosition from the last fetchDuration callback; restart passes 0. The
        // playback type is tracked after navigation starts.
        openVideoScreenOrAccountScreen(selectedContent, if (resume) resumePosition else 0)
        FliAnalytics.configAdapter.trackEvent(if (resume) PlaybackEvent.PlaybackType.Resume else PlaybackEvent.PlaybackType.Restart)
    }

    /**
     * The last fetched duration, used as the resume position; a null duration stores 0.
     */
    var resumePosition: Long = 0
    /**
     * checking duration of media and displaying resume/restart dialog
     */
    fun onMediaItemCellClicked(content: ContentItem2) {
        if (getConfig().navigation.contentSelection.goToVideoPlayer) {
            searchPresenter?.fetchDuration(content, { _, duration ->
                selectedContent = content
                resumePosition = duration ?: 0
                // For example, a fetched 120000 shows the resume dialog, while null or 0 opens the
                // video directly from position 0.
                if (resumePosition > 0)
                    showResumePlaybackDialog(this::onResumeOrRestartDecision)
                else openVideoScreenOrAccountScreen(content, resumePosition)
            })
        } else {
            if (DeviceQueries.isTablet(activity)) {
                movie = content
                baseActivity?.transitionHolder?.attachTransition(view, content, movieOverlayController)
            } else {
                // With autoResume on, playback is prepared before the phone springboard opens.
                if (getConfig().guide.autoResume) baseActivity?.prepareForPlayback()
                navigator.goTo(MovieSpringboardScreen(content, TAG))
            }
        }
    }


    fun openVideoScreenOrAccountScreen(mediaContent: ContentItem2?, resumePosition: Long) {
        mediaContent?.originScreen = "Home"
        FliAnalytics.reportAdapter.mediaItem = mediaContent
        // The VideoScreen is built before the auth check, so null content throws here even when
        // the user would be sent to AccountScreen.
        openScreenOrAccountScreen(mediaContent, VideoScreen(mediaContent!!, resumePosition))
    }

    fun openScreenOrAccountScreen(mediaContent: ContentItem2?, screenToNavigate: Screen<*>) {
        var newScreen = screenToNavigate

        val videoInfo = mediaContent?.videoInfo
        if (videoInfo != null) {
            // A null authenticator counts as not authenticated, so content that requires auth then
            // goes to AccountScreen.
            if (videoInfo.requiresAuth && this.authenticator?.isAuthenticated != true) {
                refreshOnResume = true
                newScreen = AccountScreen()
            }
        }

        // Tracks only when the destination is still the VideoScreen, with a path such as
        // "/Drama/Title/play" built from the category and item titles.
        if (newScreen is VideoScreen)
            FliAnalytics.reportAdapter
                    .setPath("/${mediaContent?.category?.title}/${mediaContent?.title}/play")
                    .setTitle(mediaContent?.title ?: "")
                    .track()

        // With the guide enabled, the guide screen is opened through the activity instead of the navigator
        if (getConfig().guide.enabled) {
            // Matches the destination by its class simple name; every other screen goes through
            // the navigator.
            if(newScreen::class.java.simpleName == "GuideScreen") {
                baseActivity?.showOption(ScreenType.GuideScreen)
            }
            else {
                navigator?.goTo(newScreen)
            }
        }
        else {
            navigator?.goTo(newScreen)
        }

    }

    /**
     * onResume reattaches the series overlay on tablets, posts the authentication state
     * and repeats the search if needed
     */
    override fun onResume(context: Context?) {
        super.onResume(context)

        // Reopens the series overlay only if its controller is still attached and the device is a
        // tablet, reusing the stored series.
        if(seriesOverlayController.attached && DeviceQueries.isTablet(activity)) {
            baseActivity?.transitionHolder?.attachTransition(view, series, seriesOverlayController)
        }

        // Posts the auth state on every resume, with false when there is no authenticator.
        EventBus.post(SwitchState(this.authenticator?.isAuthenticated ?: false))

        // Reruns a non-empty query once after returning from the AccountScreen redirect, so the
        // results reflect the new sign-in state.
        if (refreshOnResume && searchPresenter!!.query != "") {
            searchPresenter!!.onSearchQueryChanged(searchPresenter!!.query)
            refreshOnResume = false
        }
        // Refreshes the view's selection only if some item has been selected before.
        if (selectedContent != null)
            view.searchView.refreshSelection()
    }

    /**
     * checking whether actions like adding to favorite list is enabled
     */
    private fun favoritingIsEnabled() =
            getConfig().navigation.menuKeyPrompt.display == "favorites" && this.authenticator?.isAuthenticated == true

    /**
     * on series focused
     */
    fun onSeriesFocused(series: Show) {
        // set url for the background
        baseActivity?.loadBackgroundImage(series.cellThumbnail)
    }

    /**
     * on movieContent focused
     */
    fun onVideoFocused(content: ContentItem2) {
        // set url for the background
        baseActivity?.loadBackgroundImage(content.cellThumbnail)
    }

    /**
     * on category focused
     */
    fun onCategoryFocused(category: ContentItem) {
        // set url for the background
        baseActivity?.loadBackgroundImage(category.cellThumbnail)
    }

    /**
     * on content focused
     */
    fun onContentFocused(content: ContentItem2) {
        // set url for the background
        baseActivity?.loadBackgroundImage(content.cellThumbnail)
    }

    /**
     * on load more content at row on index
     */
    fun onLoadRowContentAt(categoryIndex: Int, index: Int) {
        // Passes both indices unchanged to the presenter's onRangeRemoved.
        searchPresenter!!.onRangeRemoved(categoryIndex, index)
    }

    /**
     * on series cell clicked
     */
    fun onSeriesCellClicked(series: Show) {
        // Stored before branching so onResume can reattach the tablet overlay.
        this.series = series
        if (DeviceQueries.isTablet(activity)) {
            baseActivity?.transitionHolder?.attachTransition(view, series, seriesOverlayController)
        } else {
            navigator.goTo(SeriesSpringboardScreen(series,false))
        }
    }

    /**
     * companion object for the TAG
     */
    companion object {
        /**
         * Passed to MovieSpringboardPresenter and MovieSpringboardScreen as this screen's
         * identifier.
         */
        const val TAG = "SearchScreen"
    }
}
