/*
 * Runs the home screen. On subscribe it builds a RelatedPresenter over the cached categories. It
 * then either reloads data in a chain (session check, then categories, then initial items) or
 * redraws the cached rows, and each redraw ends by trying a pending deep link. The categories list
 * is shared state: loaders replace it, event-bus handlers and favorite toggles change its items in
 * place, and privateDisplayAllCategoriesContent filters it into the view. Selection callbacks
 * fetch a resume position and route to the player, a springboard, or the account screen when auth
 * is required and missing. onResume recreates the tablet overlay presenters, reattaches the
 * previous overlay and rewires the provider-logo subscription.
 */
package tv.floatleft.flicore.ui.home

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.view.KeyEvent
import androidx.annotation.Keep
import app.R
import app.analytics.FliAnalytics as Analytics
import ads.tracking.ContentServiceError
import app.analytics.event.AppOpenEvent
import app.analytics.event.DeepLinkEvent
import app.analytics.event.NavigationEvent
import app.analytics.event.PlaybackEvent
import app.config.getThemeConfig
import app.config.getConfig
import app.config.getItemsConfig
import app.config.getNavigationConfig
import app.video.model.CategorySeriesRef
import app.video.model.ContentItem
import app.video.model.ContentItem2
import app.video.model.IndexedContent
import app.video.model.MediaItemRef
import app.video.model.MvpdProvider
import app.video.model.PlaybackRequest
import app.video.model.Shelf
import app.video.model.Show
import app.video.model.ViewAllItem
import app.base.EventBus
import app.ui.LogoDisplay
import app.ui.SwitchState as PlaybackRequestEvent
import app.ui.base.ScreenBase
import app.ui.dialogs.autoUnsubscribe
import app.ui.overlay.buildUpdateDialog
import app.ui.dialogs.authenticator
import app.ui.dialogs.baseActivity
import app.ui.dialogs.baseApplication
import app.ui.dialogs.contentRepository
import app.ui.dialogs.resumePositionRepository
import app.ui.dialogs.showContentOrNetworkError
import app.ui.dialogs.displayDialog
import app.ui.dialogs.openUrl
import app.ui.dialogs.showFavoritesDialog
import app.ui.dialogs.showResumePlaybackDialog
import app.ui.dialogs.showRetryableServiceError
import q.a.b.r.j.playback.EmptyCategoryListError
import q.a.b.r.j.playback.NoCategoryContentError
import app.home.overlay.HomeView
import app.content.related.RelatedContract
import app.content.related.RelatedPresenter
import app.content.listener.ContentSelectionListener
import app.movie.springboard.ui.MovieSpringboardPresenter
import app.series.springboard2.SeriesSpringboardPresenter
import app.video.screen.VideoScreen
import app.common.DeviceInfo
import app.callback.KeyListener
import app.view.handler.postDelayed
import com.wealthfront.magellan.Screen
import java.util.Locale
import tv.floatleft.flicore.ui.account.AccountScreen
import tv.floatleft.flicore.ui.grid.GridScreen
import tv.floatleft.flicore.ui.guide.GuideScreen
import tv.floatleft.flicore.ui.menu.options.OptionsScreen
import tv.floatleft.flicore.ui.springboard.movie.MovieSpringboardScreen
import tv.floatleft.flicore.ui.springboard.series.SeriesSpringboardScreen
import tv.floatleft.flicore.ui.viewall.ViewAllScreen
import rx.Observer
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Serves as the listener for HomeView's selection, key and logo callbacks. Most data work goes to
 * homeInteractor, and its subscriptions are registered through autoUnsubscribe.
 */
@Keep
open class HomeScreen : ScreenBase<HomeView>(), ContentSelectionListener, KeyListener, LogoDisplay {

    /**
     * Assigned only in onResume. onResume checks isInitialized before reading their attachment
     * state, because they are unset on the first resume. Tablet selections hand them to
     * attachTransition.
     */
    private lateinit var movieOverlayController: MovieSpringboardPresenter
    private lateinit var seriesOverlayController: SeriesSpringboardPresenter

    /**
     * Null until an item in a featured category is selected or played. It is pushed into the view
     * on every redraw so the featured row can restore that position.
     */
    private var selectedFeaturedPosition: Int? = null

    /**
     * Holds the last item opened as a tablet overlay; onResume reattaches series first when it is
     * non-null, otherwise movie.
     */
    private var movie: ContentItem2? = null
    private var series: Show? = null

    /**
     * Null until the first load. The loadCategories callback replaces it, and the current value is
     * handed to RelatedPresenter on each subscribe.
     */
    protected var categories: List<ContentItem>? = null
    protected var homeInteractor: RelatedContract? = null

    /**
     * Lets only one loadMoreItems run at a time through onLoadContentAt. It is cleared when that
     * load reports back and on unsubscribe.
     */
    private var loadingContent: Boolean = false

    /**
     * Set before the resume dialog or the favorites prompt is shown, because their callbacks read
     * it later. Reading it before any selection or menu key throws.
     */
    protected lateinit var selectedContent: ContentItem2
    /**
     * Seconds returned by fetchResumePosition; 0 means play from the start.
     */
    protected var resumePosition: Long = 0

    /**
     * Kept outside autoUnsubscribe so that onResume can end the previous logo observer before
     * adding a new one; otherwise every resume would stack another observer.
     */
    private var providerSubscription: Subscription? = null

    fun setLiveStatus(content: ContentItem2?) {
        getView().onContentCleared(content)
    }

    /**
     * False for a null or empty list, or when every category is empty. For example, categories
     * holding 0 and 3 items give true.
     */
    val isContentLoaded: Boolean get() {
        val categories = this.categories
        if (categories == null || categories.isEmpty()) {
            return false
        }
        return categories.any { category -> category.content.isNotEmpty() }
    }

    public override fun createView(context: Context?): HomeView {
        // Throws if the context is null.
        return HomeView(context!!)
    }

    override fun onSubscribe(context: Context?) {
        super.onSubscribe(context)

        val activity = baseActivity
        activity?.title = "HOME"

        // Home interactor
        homeInteractor = RelatedPresenter(resumePositionRepository!!,
                                          contentRepository!!,
                                          categories)

        // Reloads when nothing is loaded or when the theme config asks for a refresh on every
        // return to Home. Otherwise the cached categories are redrawn with no network call.
        if (!isContentLoaded || getThemeConfig().refresh.home) {
            requestContentData(context)
        } else {
            privateDisplayAllCategoriesContent()
        }
        getView().clearLogo()

        baseActivity?.showToolbar()

        resumePositionRepository?.syncPositions(contentRepository!!)

        // Each handler finds the category by categoryId and the item by id, and it ignores events
        // whose category or item is not in the list. Changes go onto the cached items in place,
        // with no redraw.
        autoUnsubscribe { EventBus.observe(MediaItemRef::class.java).subscribe { mediaEvent ->
            if (mediaEvent.userAction != null) {
                val category = categories?.firstOrNull { it.id == mediaEvent.categoryId }
                val content = category?.content?.firstOrNull { it.id == mediaEvent.mediaItemId }
                content?.favorite = mediaEvent.userAction!!
            }
            if (mediaEvent.favorite != null) {
                val category = categories?.firstOrNull { it.id == mediaEvent.categoryId }
                val content = category?.content?.firstOrNull { it.id == mediaEvent.mediaItemId }
                content?.live = mediaEvent.favorite!!
            }
        } }

        autoUnsubscribe { EventBus.observe(CategorySeriesRef::class.java).subscribe { seriesEvent ->
            if (seriesEvent.favorite != null) {
                val category = categories?.firstOrNull { it.id == seriesEvent.categoryId }
                val content = category?.content?.firstOrNull { it.id == seriesEvent.seriesId }
                content?.favorite = seriesEvent.favorite!!
            }
        } }

        // Only events whose index equals KEYCODE_MENU act, opening the favorites prompt or options
        // for the carried content.
        autoUnsubscribe { EventBus.observe(IndexedContent::class.java).subscribe { keyEvent ->
            if (keyEvent.index == KeyEvent.KEYCODE_MENU) {
                onMenuKey(keyEvent.content)
            }
        } }
    }

    override fun onUnsubscribe(context: Context?) {
        super.onUnsubscribe(context)

        // Clearing the flag here means a load that never reports back cannot keep onLoadContentAt
        // blocked when the screen returns.
        baseActivity?.hideLoading()
        loadingContent = false
    }

    /**
     * Each stage starts only from the previous stage's success callback: observeSession, then
     * loadCategories, then loadInitialItems. The loader shown here is hidden in each error branch,
     * or by privateDisplayAllCategoriesContent on success.
     */
    open fun requestContentData(context: Context? = null) {
        baseActivity?.showLoading()
        autoUnsubscribe {
            homeInteractor?.observeSession { error, _ ->
                if (error == null) {
                    // The default null context skips this dialog check. The update dialog appears
                    // only on non-TV devices when isAvailable is true, and the category load goes
                    // on either way.
                    if (context != null) {
                        val interactor = homeInteractor
                        if (interactor != null && interactor.isAvailable()) {
                            if (!DeviceInfo.isTv(context)) {
                                val appPackageName = context.packageName // getPackageName() from Context or Activity object
                                val storeUrl = "http://play.google.com/store/apps/details?id=$appPackageName"
                                displayDialog(buildUpdateDialog(context).withPositiveButtonAction { openUrl(storeUrl) })
                            }
                        }
                    }

                    autoUnsubscribe {
                        homeInteractor?.loadCategories { error, categories ->
                            this@HomeScreen.categories = categories
                            if (error != null) {
                                // The two empty-content errors show the no-categories prompt only
                                // when the config enables it. Every other error takes the
                                // service-error path.
                                if (getNavigationConfig().noCategoriesPromptEnabled && (error is EmptyCategoryListError || error is NoCategoryContentError)) {
                                    showNoCategoriesPrompt()
                                } else {
                                    showAndTrackServiceError()
                                }

                                baseActivity?.hideLoading()
                                // Ends the chain here so that loadInitialItems is not called after
                                // a failed category load.
                                return@loadCategories
                            }

                            autoUnsubscribe {
                                homeInteractor?.loadInitialItems(categories) { innerError, _ ->
                                    if (innerError == null) {
                                        privateDisplayAllCategoriesContent()

                                        // Tracked only when the full chain succeeds;
                                        // showAndTrackServiceError tracks the counterpart with
                                        // true.
                                        val appOpenEvent = AppOpenEvent(false)
                                        Analytics.track(appOpenEvent)
                                    } else {
                                        if (getNavigationConfig().noCategoriesPromptEnabled && (innerError is EmptyCategoryListError || innerError is NoCategoryContentError)) {
                                            showNoCategoriesPrompt()
                                        } else {
                                            showAndTrackServiceError()
                                        }
                                        baseActivity?.hideLoading()
                                    }

                                }
                            }
                        }
                    }
                } else {
                    // A session error skips both loads.
                    baseActivity?.hideLoading()
                    showAndTrackServiceError()
                }
            }
        }
    }

    /**
     * Debuggable builds get the no-content view; all others get the offline view.
     */
    open fun showNoCategoriesPrompt() {
        if (baseApplication!!.isDebuggable()) {
            getView().showNoContent()
        } else {
            getView().showOfflineContent()
        }
    }

    /**
     * Does nothing when baseApplication is null. Debuggable builds get a retry dialog whose action
     * repopulates the menu, along with error and app-open tracking. Other builds show the
     * content-or-network error only while the no-content view is visible, and then the offline
     * view.
     */
    open fun showAndTrackServiceError() {
        val application = baseApplication
        if (application != null) {
            if (application.isDebuggable()) {
                showRetryableServiceError {
                    baseActivity?.menuPresenter?.populateMenu()
                }

                Analytics.eventAdapter.trackError(ContentServiceError.CATEGORY_HIERARCHY)
                Analytics.track(AppOpenEvent(true))
            } else {
                if (getView().isNoContentVisible()) {
                    showContentOrNetworkError()
                }
                getView()?.showOfflineContent()
            }
        }
    }

    /**
     * With showEmptyRows false and categories holding 5, 0 and 2 items, the view gets the first
     * and third. The brand logo and the deep-link check run even when categories is null.
     */
    fun privateDisplayAllCategoriesContent() {
        baseActivity?.hideLoading()

        val categories = this.categories
        if (categories != null) {
            val view = getView()
            view?.selectedFeaturedPosition = selectedFeaturedPosition

            val displayCategories = ArrayList<ContentItem>()
            for (category in categories) {
                if (getThemeConfig().limit.showEmptyRows || !category.content.isEmpty()) {
                    displayCategories.add(category)
                }
            }
            view?.showItems(displayCategories)
        }

        displayBrandLogo()
        // Runs after every redraw. Because tryDeepLink clears both the intent data and the stored
        // uri, a link is acted on only once.
        tryDeepLink()
    }

    @SuppressLint("DefaultLocale")
    private fun tryDeepLink() {
        if (getConfig().deepLinkingEnabled) {
            baseActivity?.apply {
                // Check for a deep link
                var deepLinkUri = mainApplication.deepLinkUri
                if (deepLinkUri != null) {
                    intent.data = deepLinkUri
                }

                deepLinkUri = intent?.data
                if (deepLinkUri != null) {
                    val scheme = deepLinkUri.scheme
                    if (scheme != null && !scheme.isEmpty()) {
                        // The scheme is compared with the deepLinkHost string resource without
                        // regard to case. A uri with another scheme does not navigate, but it is
                        // still cleared below.
                        if (scheme.lowercase(Locale.getDefault()) == resources.getString(R.string.deepLinkHost).lowercase(Locale.getDefault())) {
                            val playbackRequest = homeInteractor?.resolveDeepLink(PlaybackRequest(deepLinkUri), categories)
                            // Navigation happens only when the link resolves to a request with
                            // details; it is posted, since cached rows show while Home is shown.
                            if (playbackRequest != null && playbackRequest.details != null) {
                                this@HomeScreen.getView().post { this@HomeScreen.navigator.goTo(playbackRequest.player) }

                                // Falls back to an empty string for the analytics event.
                                val dataString: String = intent.dataString ?: ""
                                Analytics.track(DeepLinkEvent("DeepLinks", "DeepLink", dataString))
                            }
                        }
                    }
                    intent.data = null
                    mainApplication.deepLinkUri = null
                }
            }
        }
    }

    /**
     * The callback's value is the new favorite state. Only when it differs from the current flag
     * is every row holding an item with the same id updated and the rows reloaded. A null result
     * leaves everything unchanged.
     */
    private fun addFavoriteContent() {
        homeInteractor?.addContent(selectedContent) { error, added ->
            if (added != null && added != selectedContent.favorite) {
                selectedContent.favorite = added
                categories?.forEach { category ->
                    category.content.firstOrNull { it.id == selectedContent.id }?.favorite = added
                }

                refreshCategories()
            }
        }
    }

    /**
     * Mirrors addFavoriteContent, with the same rule: a null or unchanged result does nothing.
     */
    private fun removeFavoriteContent() {
        homeInteractor?.removeContent(selectedContent) { error, removed ->
            if (removed != null && removed != selectedContent.favorite) {
                selectedContent.favorite = removed
                categories?.forEach { category ->
                    category.content.firstOrNull { it.id == selectedContent.id }?.favorite = removed
                }
                refreshCategories()
            }
        }
    }

    /**
     * Called by the favorites dialog; false means it closed with no action. A null favorite counts
     * as not favorite, so the item gets added.
     */
    private fun toggleFavorite(actionInvoked: Boolean) {
        if (actionInvoked) {
            if (selectedContent.favorite == true) {
                removeFavoriteContent()
            } else {
                addFavoriteContent()
            }
        }
    }

    private fun openVideoScreenOrAccountScreen(content: ContentItem2, position: Long) {
        // Tags the item with its origin screen and makes it the report's media item before
        // navigating.
        Analytics.reportAdapter.mediaItem = content.apply { originScreen = "Home" }
        openScreenOrAccountScreen(content, VideoScreen(content, position))
    }

    /**
     * The target becomes AccountScreen when the content requires auth and there is no
     * authenticator or the user is not authenticated. The play path is tracked only if the final
     * target is still a VideoScreen; for example, category News and title Clip give
     * /News/Clip/play.
     */
    fun openScreenOrAccountScreen(content: ContentItem2, screenToNavigate: Screen<*>) {
        var screenToNavigate = screenToNavigate
        if (content.videoInfo.requiresAuth) {
            val authenticator = authenticator
            if ((authenticator == null || !authenticator.isAuthenticated) && content.videoInfo.requiresAuth) {
                screenToNavigate = AccountScreen()
            }
        }

        if (screenToNavigate is VideoScreen) {
            Analytics.reportAdapter.setPath("/" + content.category.title + "/" + content.title + "/play")
                    .track()
        }

        navigator?.goTo(screenToNavigate)
    }

    /**
     * Playable content, or any content when the config forces the player, fetches its resume
     * position. A positive value opens the resume dialog; otherwise play starts at 0. Other
     * content opens as an overlay on tablets and as a movie springboard screen elsewhere.
     */
    override fun onContentSelected(content: ContentItem2, position: Int) {
        if (content.category.isFeatured) {
            selectedFeaturedPosition = position
        }

        if (getNavigationConfig().contentSelection.goToVideoPlayer || content.playable) {
            homeInteractor?.fetchResumePosition(content) { error, resumeSeconds ->
                selectedContent = content
                resumePosition = resumeSeconds ?: 0L
                if (resumePosition > 0) {
                    showResumePlaybackDialog(::onResumeOrRestartDecision)
                } else {
                    openVideoScreenOrAccountScreen(content, resumePosition)
                }
            }
        } else {
            if (DeviceInfo.isTablet(activity)) {
                movie = content
                baseActivity?.transitionHolder?.let { host ->
                    host.attachTransition(view, content, movieOverlayController)
                }
            } else {
                navigator.goTo(MovieSpringboardScreen(content))
            }
        }
    }

    /**
     * Stores the series so that onResume can reattach its overlay on tablets.
     */
    override fun onSeriesSelected(series: Show) {
        this.series = series
        if (DeviceInfo.isTablet(activity)) {
            baseActivity?.transitionHolder?.let { host ->
                host.attachTransition(view, series, seriesOverlayController)
            }
        } else {
            navigator.goTo(SeriesSpringboardScreen(series, true))
        }
    }

    /**
     * Unlike onContentSelected, this path has no resume dialog and no playable check, and it
     * always heads to the player or the account screen.
     */
    override fun onVideoSelected(content: ContentItem2, position: Int) {
        if (content.category.isFeatured) {
            selectedFeaturedPosition = position
        }
        // Plays from this content's own stored position, 0 when it has none.
        homeInteractor?.fetchResumePosition(content) { _, resumeSeconds ->
            openVideoScreenOrAccountScreen(content, resumeSeconds ?: 0L)
        }
    }

    fun onCategorySelected(category: ContentItem) {
        navigator?.goTo(GridScreen(category))
    }

    /**
     * A guide goes through the same auth check as content before GuideScreen opens.
     */
    override fun onGuideSelected(guide: Shelf) {
        Analytics.reportAdapter.mediaItem = guide
        openScreenOrAccountScreen(guide, GuideScreen(guide))
    }

    /**
     * The three focus handlers share one body: they load the item's background and track a
     * navigation event for home with its category, title and position.
     */
    override fun onVideoFocused(content: ContentItem2, position: Int) {
        baseActivity?.loadBackgroundImage(content.springboardBackground)
        Analytics.track(NavigationEvent(NavigationEvent.NavigationTarget.ContentTarget(content.category.title, content.title, position), "home"))
    }

    override fun onSeriesFocused(series: Show, position: Int) {
        baseActivity?.loadBackgroundImage(series.springboardBackground)
        Analytics.track(NavigationEvent(NavigationEvent.NavigationTarget.ContentTarget(series.category.title, series.title, position), "home"))
    }

    override fun onContentFocused(content: ContentItem2, position: Int) {
        baseActivity?.loadBackgroundImage(content.springboardBackground)
        Analytics.track(NavigationEvent(NavigationEvent.NavigationTarget.ContentTarget(content.category.title, content.title, position), "home"))
    }

    override fun onViewAllSelected(viewAll: ViewAllItem) {
        navigator.goTo(ViewAllScreen(viewAll))
    }

    /**
     * Clears the rows first so that stale favorite flags are not shown during the reload. Only
     * loadInitialItems runs again over the current categories; the session and categories are not
     * reloaded.
     */
    private fun refreshCategories() {
        getView()?.showItems(emptyList())

        baseActivity?.showLoading()
        autoUnsubscribe {
            homeInteractor?.loadInitialItems(categories) { error, _ ->
                if (error == null) {
                    privateDisplayAllCategoriesContent()
                } else {
                    if (getNavigationConfig().noCategoriesPromptEnabled && (error is EmptyCategoryListError || error is NoCategoryContentError)) {
                        showNoCategoriesPrompt()
                    } else {
                        showAndTrackServiceError()
                    }

                    baseActivity?.hideLoading()
                }
            }
        }
    }

    /**
     * The flag is cleared and the loader hidden whatever the error. On success only the requested
     * row range is refreshed in the view.
     */
    private fun loadContentAtSubscription(indexOfRow: Int): Subscription? {
        loadingContent = true

        return homeInteractor?.loadMoreItems(indexOfRow) { error, _ ->
            loadingContent = false
            baseActivity?.hideLoading()

            if (error == null) {
                getView().refreshRowRange(indexOfRow)
            }
        }
    }

    /**
     * Requests that arrive while a load is in flight are dropped, not queued.
     */
    override fun onLoadContentAt(indexOfRow: Int) {
        if (!loadingContent) {
            baseActivity?.showLoading()
            val subscription = loadContentAtSubscription(indexOfRow)
            if (subscription != null) {
                autoUnsubscribe { subscription }
            }
        }
    }

    /**
     * Does nothing when categories is null, and an out-of-range index throws from get. On success
     * the view shows progress for that category index.
     */
    fun onLoadRowContentAt(indexOfCategory: Int, indexOfRow: Int) {
        val category = categories?.get(indexOfCategory)
        if (category != null) {
            homeInteractor?.selectItem(category, indexOfRow) { error, content ->
                if (error == null && content != null) {
                    getView().showProgress(indexOfCategory)
                }
            }
        }
    }

    /**
     * BACK and MENU are always consumed, even when options are disabled. All other keys return
     * false so they propagate.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                activity.onBackPressed()
                return true
            }
            KeyEvent.KEYCODE_MENU -> {
                if (getNavigationConfig().optionsEnabled) {
                    navigator.goTo(OptionsScreen())
                }
                return true
            }
        }

        return false
    }

    /**
     * The favorites prompt wins over options when both are available.
     */
    fun onMenuKey(content: ContentItem2) {
        if (favoritingIsEnabled()) {
            selectedContent = content
            displayFavoritesPrompt()
        } else if (getNavigationConfig().optionsEnabled) {
            navigator.goTo(OptionsScreen())
        }
    }

    override fun onResume(context: Context?) {
        super.onResume(context)

        // Remember whether a springboard overlay was showing before the controllers are recreated
        val showOverlay = (this::seriesOverlayController.isInitialized && seriesOverlayController.attached) ||
                (this::movieOverlayController.isInitialized && movieOverlayController.isAttached)

        // The old instances were read above before being replaced here, because the overlay check
        // needs their state.
        seriesOverlayController = SeriesSpringboardPresenter(baseApplication, baseActivity, navigator)
        movieOverlayController = MovieSpringboardPresenter(baseApplication, baseActivity, navigator)

        Analytics.reportAdapter.reset().track()

        // Reattaches only on tablets, and series wins when both series and movie are set.
        if (showOverlay && DeviceInfo.isTablet(activity)) {
            if (series != null) {
                baseActivity?.transitionHolder?.let { host ->
                    host.attachTransition(view, series, seriesOverlayController)
                }
            } else if (movie != null) {
                baseActivity?.transitionHolder?.let { host ->
                    host.attachTransition(view, movie, movieOverlayController)
                }
            }
        }

        if (getItemsConfig().showProviderIcon) {
            // Watch for provider changes
            providerSubscription?.unsubscribe()
            // Observes on the main thread because updateMvpdLogo touches the view. Errors are only
            // printed.
            providerSubscription = baseApplication?.navigationSubject?.observeOn(AndroidSchedulers.mainThread())?.subscribeOn(
                    Schedulers.immediate())?.subscribe(object : Observer<MvpdProvider> {
                override fun onCompleted() {}

                override fun onError(error: Throwable?) {
                    error?.printStackTrace()
                }

                override fun onNext(provider: MvpdProvider?) {
                    updateMvpdLogo(provider)
                }
            })

            // Pushes the current state into the subject so the logo updates at once instead of
            // waiting for the next provider change.
            baseApplication?.navigationSubject?.onNext(baseApplication?.navigationState)
        }

        val auth = authenticator
        // Each resume broadcasts whether the user is authenticated.
        EventBus.post(PlaybackRequestEvent(auth != null && auth.isAuthenticated))

        if (!getItemsConfig().homeBackgroundDisabled) {
            // Matches the current screen's view by simple class name, so renaming HomeView or
            // showing a subclass of it skips the background.
            if (navigator.currentScreen().getView().javaClass.simpleName == "HomeView") {
                baseActivity?.showHomeBackground()
            }
        }
    }

    override fun displayLogo(logoUrl: String) {
        getView().displayLogo(logoUrl)
    }

    /**
     * Uses an empty url when the repository or its brand logo is null.
     */
    fun displayBrandLogo() {
        val feed = contentRepository
        val branding = feed?.brandLogo
        baseActivity?.loadToolbarLogo(branding?.url ?: "")
    }

    /**
     * A null provider or logo passes an empty url.
     */
    private fun updateMvpdLogo(provider: MvpdProvider?) {
        view?.displayLogo(provider?.logoUrl ?: "")
    }

    /**
     * Needs both the favorites setting for the menu-key prompt and an authenticated user.
     */
    private fun favoritingIsEnabled(): Boolean {
        val menuButton = getNavigationConfig().menuKeyPrompt
        if (menuButton.display == "favorites") {
            val authenticator = authenticator
            if (authenticator != null && authenticator.isAuthenticated) {
                return true
            }
        }

        return false
    }

    /**
     * Runs 20 ms later on a Handler bound to the calling thread's looper. The dialog reads
     * selectedContent when it runs, so another onMenuKey within that delay changes which item it
     * shows.
     */
    private fun displayFavoritesPrompt() {
        Handler().postDelayed(20L) {
            showFavoritesDialog(selectedContent, selectedContent.favorite == true, ::toggleFavorite)
        }
    }

    /**
     * Restart plays from 0. The playback type is tracked after navigation has started.
     */
    fun onResumeOrRestartDecision(resume: Boolean) {
        openVideoScreenOrAccountScreen(selectedContent, if (resume) resumePosition else 0L)

        var type: PlaybackEvent.PlaybackType = PlaybackEvent.PlaybackType.Resume
        if (!resume) {
            type = PlaybackEvent.PlaybackType.Restart
        }
        Analytics.configAdapter.trackEvent(type)
    }

    companion object {

        const val TAG = "HomeScreen"
    }
}
