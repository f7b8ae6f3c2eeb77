package tv.floatleft.flicore.ui.home

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.view.KeyEvent
import androidx.annotation.Keep
import app.R
import app.analytics.Analytics
import ads.tracking.ContentServiceError
import app.analytics.event.AppOpenEvent
import app.analytics.event.DeepLinkEvent
import app.analytics.event.NavigationEvent
import app.analytics.event.PlaybackEvent
import app.lib.core.config.getColorConfig
import app.lib.core.config.getConfig
import app.lib.core.config.getItemsConfig
import app.lib.core.config.getNavigationConfig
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
import app.lib.core.ui.PlaybackRequestEvent
import app.ui.base.ScreenBase
import app.lib.core.ui.base.extensions.autoUnsubscribe
import app.lib.core.ui.base.extensions.createUpdateDialog
import app.lib.core.ui.base.extensions.getAuthenticator
import app.lib.core.ui.base.extensions.getBaseActivity
import app.lib.core.ui.base.extensions.getBaseApplication
import app.lib.core.ui.base.extensions.getContentFeed
import app.lib.core.ui.base.extensions.getContentRepository
import app.lib.core.ui.base.extensions.showContentOrNetworkError
import app.lib.core.ui.base.extensions.showDialog
import app.lib.core.ui.base.extensions.showFavoritesDialog
import app.lib.core.ui.base.extensions.showResumePlaybackDialog
import app.lib.core.ui.base.extensions.showRetryableServiceError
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
import app.lib.core.util.threading.handler.delay.ext.runDelayed
import f.l.a.p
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

@Keep
open class HomeScreen : ScreenBase<HomeView>(), ContentSelectionListener, KeyListener, LogoDisplay {

    private lateinit var movieOverlayController: MovieSpringboardPresenter
    private lateinit var seriesOverlayController: SeriesSpringboardPresenter

    /**
     * This is the row position last chosen in a featured category. It is passed back to the view
     * on each display.
     */
    private var selectedFeaturedPosition: Int? = null

    private var movie: ContentItem2? = null
    private var series: Show? = null

    private var categories: List<ContentItem>? = null
    private var homeInteractor: RelatedContract? = null

    private var loadingContent: Boolean = false

    private lateinit var selectedContent: ContentItem2
    private var resumePosition: Long = 0

    fun getSelectedContent(): ContentItem2 = selectedContent

    fun setSelectedContent(selectedContent: ContentItem2) {
        this.selectedContent = selectedContent
    }

    fun setLiveStatus(content: ContentItem2?) {
        getView().onContentCleared(content)
    }

    fun setResumePosition(resumePosition: Long) {
        this.resumePosition = resumePosition
    }

    fun getResumePosition(): Long {
        return resumePosition
    }

    fun getCategories(): List<ContentItem>? = categories

    fun setCategories(categories: List<ContentItem>?) {
        this.categories = categories
    }

    fun getHomeInteractor(): RelatedContract? = homeInteractor

    fun setHomeInteractor(homeInteractor: RelatedContract?) {
        this.homeInteractor = homeInteractor
    }

    /**
     * This is true only if some category has items. A list made only of empty categories counts as
     * not loaded.
     */
    fun isContentLoaded(): Boolean {
        val categories = this.categories
        if (categories == null || categories.isEmpty()) {
            return false
        }
        return categories.any { category -> category.content.isNotEmpty() }
    }

    public override fun createView(context: Context?): HomeView {
        // context must be non-null.
        return HomeView(context!!)
    }

    override fun onSubscribe(context: Context?) {
        super.onSubscribe(context)

        val activity = getBaseActivity()
        activity?.title = "HOME"

        // Home interactor
        homeInteractor = RelatedPresenter(getContentRepository()!!,
                                          getContentFeed()!!,
                                          categories)

        // Cached categories are reused only when at least one has items and the config does not
        // force a reload.
        if (!isContentLoaded() || getColorConfig().homeContent.reloadOnSubscribe) {
            requestContentData(context)
        } else {
            privateDisplayAllCategoriesContent()
        }
        getView().clearLogo()

        getBaseActivity()?.showToolbar()

        getContentRepository()?.syncPositions(getContentFeed()!!)

        // These handlers patch matching items in the cached categories in place. Nothing changes
        // when categories is null or an id is not found. The two flags are applied independently.
        EventBus.observe(MediaItemRef::class.java).subscribe { y1 ->
            if (y1.visibleFlag != null) {
                val category = categories?.firstOrNull { it.id == y1.categoryId }
                val content = category?.content?.firstOrNull { it.id == y1.mediaItemId }
                content?.setFavorite(y1.visibleFlag!!)
            }
            if (y1.enabledFlag != null) {
                val category = categories?.firstOrNull { it.id == y1.categoryId }
                val content = category?.content?.firstOrNull { it.id == y1.mediaItemId }
                content?.setLive(y1.enabledFlag!!)
            }
        }

        EventBus.observe(CategorySeriesRef::class.java).subscribe { h1 ->
            if (h1.favorite != null) {
                val category = categories?.firstOrNull { it.id == h1.categoryId }
                val content = category?.content?.firstOrNull { it.id == h1.seriesId }
                content?.setLive(h1.favorite!!)
            }
        }

        EventBus.observe(IndexedContent::class.java).subscribe { x1 ->
            if (x1.index == KeyEvent.KEYCODE_MENU) {
                onMenuKey(x1.content)
            }
        }
    }

    override fun onUnsubscribe(context: Context?) {
        super.onUnsubscribe(context)

        getBaseActivity()?.hideLoading()
        loadingContent = false
    }

    /**
     * This chains three steps: session check, category list, then first category. Only the final
     * success path reaches privateDisplayAllCategoriesContent, which hides the loading indicator.
     * Every failure path hides it itself.
     */
    open fun requestContentData(context: Context? = null) {
        getBaseActivity()?.showLoading()
        autoUnsubscribe {
            homeInteractor?.checkSession { error, _ ->
                if (error == null) {
                    if (context != null) {
                        val interactor = homeInteractor
                        if (interactor != null && interactor.isAvailable()) {
                            if (!DeviceInfo.isTv(context)) {
                                val appPackageName = context.packageName // getPackageName() from Context or Activity object
                                val s1 = "http://play.google.com/store/apps/details?id=$appPackageName"
                                showDialog(createUpdateDialog(s1))
                            }
                        }
                    }

                    autoUnsubscribe {
                        homeInteractor?.loadCategoriesList { error, categories ->
                            this@HomeScreen.setCategories(categories)
                            if (error != null) {
                                // Empty-list and no-content errors show the no-categories prompt
                                // only when the navigation config enables it. All other errors go
                                // to the service error path.
                                if (getNavigationConfig().noCategoriesPromptEnabled && (error is EmptyCategoryListError || error is NoCategoryContentError)) {
                                    showNoCategoriesPrompt()
                                } else {
                                    showAndTrackServiceError()
                                }

                                getBaseActivity()?.hideLoading()
                                return@loadCategoriesList
                            }

                            autoUnsubscribe {
                                homeInteractor?.loadFirstCategory(categories) { innerError, _ ->
                                    if (innerError == null) {
                                        privateDisplayAllCategoriesContent()

                                        // This success path passes false; the debuggable service
                                        // error path passes true.
                                        val appOpenEvent = AppOpenEvent(false)
                                        Analytics.track(appOpenEvent)
                                    } else {
                                        if (getNavigationConfig().noCategoriesPromptEnabled && (innerError is EmptyCategoryListError || innerError is NoCategoryContentError)) {
                                            showNoCategoriesPrompt()
                                        } else {
                                            showAndTrackServiceError()
                                        }
                                        getBaseActivity()?.hideLoading()
                                    }

                                }
                            }
                        }
                    }
                } else {
                    getBaseActivity()?.hideLoading()
                    showAndTrackServiceError()
                }
            }
        }
    }

    open fun showNoCategoriesPrompt() {
        // Debuggable builds show the no-content view; other builds fall back to offline content.
        if (getBaseApplication()!!.isDebuggable()) {
            getView().showNoContent()
        } else {
            getView().showOfflineContent()
        }
    }

    /**
     * Nothing is shown when the application is null. Only debuggable builds offer a retry through
     * the menu controller and report the error to analytics.
     */
    open fun showAndTrackServiceError() {
        val application = getBaseApplication()
        if (application != null) {
            if (application.isDebuggable()) {
                showRetryableServiceError {
                    getBaseActivity()?.menuController?.reload()
                }

                Analytics.eventAdapter.reportError(ContentServiceError.CATEGORY_HIERARCHY)
                Analytics.track(AppOpenEvent(true))
            } else {
                // The content or network error is raised only if the no-content view is already
                // visible. Offline content is shown in both cases.
                if (getView().isNoContentVisible) {
                    showContentOrNetworkError()
                }
                getView()?.showOfflineContent()
            }
        }
    }

    fun privateDisplayAllCategoriesContent() {
        getBaseActivity()?.hideLoading()

        val categories = this.categories
        if (categories != null) {
            val view = getView()
            view?.setSelectedFeaturedPosition(selectedFeaturedPosition)

            val displayCategories = ArrayList<ContentItem>()
            for (category in categories) {
                // Empty categories are kept only when categoryRows.showEmpty is set. For example,
                // rows holding 3, 0 and 5 items display as two rows.
                if (getColorConfig().categoryRows.showEmpty || !category.content.isEmpty()) {
                    displayCategories.add(category)
                }
            }
            view?.showItems(displayCategories)
        }

        // This runs even when categories is null.
        tryDeepLink()
    }

    @SuppressLint("DefaultLocale")
    private fun tryDeepLink() {
        if (getConfig().deepLinksEnabled) {
            getBaseActivity()?.apply {
                // Check for a deep link
                var deepLinkUri = appState.deepLinkUri
                // A link stored in appState takes priority and is copied onto the intent. That way
                // both sources go through the same check below.
                if (deepLinkUri != null) {
                    intent.data = deepLinkUri
                }

                deepLinkUri = intent?.data
                if (deepLinkUri != null) {
                    val scheme = deepLinkUri.scheme
                    if (scheme != null && !scheme.isEmpty()) {
                        // The URI scheme is compared, case-insensitively, with the deepLinkHost
                        // string resource.
                        if (scheme.lowercase(Locale.getDefault()) == resources.getString(R.string.deepLinkHost).lowercase(Locale.getDefault())) {
                            val playbackRequest = homeInteractor?.resolveDeepLink(PlaybackRequest(deepLinkUri, fromDeepLink = true), categories)
                            // Navigation happens only when the link resolves to a request with
                            // details.
                            if (playbackRequest != null && playbackRequest.details != null) {
                                this@HomeScreen.navigator.u(playbackRequest.details)

                                val dataString: String = intent.dataString ?: ""
                                Analytics.track(DeepLinkEvent("DeepLinks", "DeepLink", dataString))
                            }
                        }
                    }
                    // Intent data and appState are both cleared once any link has been seen, even
                    // one that did not resolve. This stops the same link from replaying on the
                    // next display.
                    intent.data = null
                    appState.deepLinkUri = null
                }
            }
        }
    }

    private fun addFavoriteContent() {
        homeInteractor?.addContent(selectedContent) { error, added ->
            if (added != null && added != selectedContent.isFavorite()) {
                selectedContent.setFavorite(added)
                categories?.forEach { category ->
                    category.content.firstOrNull { it.id == selectedContent.id }?.setFavorite(added)
                }

                refreshCategories()
            }
        }
    }

    private fun removeFavoriteContent() {
        homeInteractor?.removeContent(selectedContent) { error, removed ->
            if (removed != null && removed != selectedContent.isFavorite()) {
                selectedContent.setFavorite(removed)
                categories?.forEach { category ->
                    category.content.firstOrNull { it.id == selectedContent.id }?.setFavorite(removed)
                }
                refreshCategories()
            }
        }
    }

    private fun toggleFavorite(actionInvoked: Boolean) {
        // Nothing changes when actionInvoked is false.
        if (actionInvoked) {
            if (selectedContent.isFavorite()) {
                removeFavoriteContent()
            } else {
                addFavoriteContent()
            }
        }
    }

    private fun openVideoScreenOrAccountScreen(content: ContentItem2, position: Long) {
        Analytics.navigationTracker.selectedItem = content.apply { sourcePage = "Home" }
        openScreenOrAccountScreen(content, VideoScreen(content, position))
    }

    fun openScreenOrAccountScreen(content: ContentItem2, screenToNavigate: p<*>) {
        var screenToNavigate = screenToNavigate
        // Content needing authentication goes to AccountScreen when there is no authenticator or
        // the user is not signed in. The requested target is dropped.
        if (content.access.requiresAuthentication) {
            val authenticator = getAuthenticator()
            if ((authenticator == null || !authenticator.isAuthenticated()) && content.access.requiresAuthentication) {
                screenToNavigate = AccountScreen()
            }
        }

        // Play paths are sent only when the target is still a VideoScreen. For example, category
        // slug "news" and content slug "clip1" give /news/clip1/play.
        if (screenToNavigate is VideoScreen) {
            Analytics.navigationTracker.setPath("/" + content.category.slug + "/" + content.slug + "/play")
                    .setContentId(content.slug)
                    .send()
        }

        navigator?.u(screenToNavigate)
    }

    override fun onContentSelected(content: ContentItem2, position: Int) {
        if (content.category.isFeatured) {
            selectedFeaturedPosition = position
        }

        // With the movie springboard disabled, or for content that plays directly, a stored
        // position above zero asks whether to resume. A missing position counts as 0 and plays
        // from the start.
        if (getNavigationConfig().movieSpringboard.disabled || content.playsDirectly) {
            homeInteractor?.loadResumePosition(content) { error, resumeSeconds ->
                setSelectedContent(content)
                setResumePosition(resumeSeconds ?: 0L)
                if (getResumePosition() > 0) {
                    showResumePlaybackDialog(::onResumeOrRestartDecision)
                } else {
                    openVideoScreenOrAccountScreen(content, getResumePosition())
                }
            }
        } else {
            // On tablets the springboard opens as an overlay and the movie is remembered so
            // onResume can show it again. Other devices navigate to a full screen.
            if (DeviceInfo.isTablet(activity)) {
                movie = content
                getBaseActivity()?.overlayHost?.let { host ->
                    host.show(view, content, movieOverlayController)
                }
            } else {
                navigator.u(MovieSpringboardScreen(content))
            }
        }
    }

    override fun onSeriesSelected(series: Show) {
        this.series = series
        if (DeviceInfo.isTablet(activity)) {
            getBaseActivity()?.overlayHost?.let { host ->
                host.show(view, series, seriesOverlayController)
            }
        } else {
            navigator.u(SeriesSpringboardScreen(series, true))
        }
    }

    override fun onVideoSelected(content: ContentItem2, position: Int) {
        if (content.category.isFeatured) {
            selectedFeaturedPosition = position
        }
        // This plays from the resumePosition last stored on this screen; no lookup is made for
        // this content.
        openVideoScreenOrAccountScreen(content, resumePosition)
    }

    fun onCategorySelected(category: ContentItem) {
        navigator?.u(GridScreen(category))
    }

    override fun onGuideSelected(guide: Shelf) {
        Analytics.navigationTracker.selectedItem = guide
        openScreenOrAccountScreen(guide, GuideScreen(guide))
    }

    override fun onVideoFocused(content: ContentItem2, position: Int) {
        getBaseActivity()?.setBackgroundImage(content.backgroundUrl)
        Analytics.track(NavigationEvent(NavigationEvent.NavigationTarget.ContentTarget(content.category.slug, content.slug, position), "home"))
    }

    override fun onSeriesFocused(series: Show, position: Int) {
        getBaseActivity()?.setBackgroundImage(series.backgroundUrl)
        Analytics.track(NavigationEvent(NavigationEvent.NavigationTarget.ContentTarget(series.seriesCategory.slug, series.slug, position), "home"))
    }

    override fun onContentFocused(content: ContentItem2, position: Int) {
        getBaseActivity()?.setBackgroundImage(content.backgroundUrl)
        Analytics.track(NavigationEvent(NavigationEvent.NavigationTarget.ContentTarget(content.category.slug, content.slug, position), "home"))
    }

    override fun onViewAllSelected(viewAll: ViewAllItem) {
        navigator.u(ViewAllScreen(viewAll))
    }

    private fun refreshCategories() {
        // Rows are cleared before the reload and rebuilt from categories only when it succeeds.
        getView()?.showItems(emptyList())

        getBaseActivity()?.showLoading()
        autoUnsubscribe {
            homeInteractor?.loadFirstCategory(categories) { error, _ ->
                if (error == null) {
                    privateDisplayAllCategoriesContent()
                } else {
                    if (getNavigationConfig().noCategoriesPromptEnabled && (error is EmptyCategoryListError || error is NoCategoryContentError)) {
                        showNoCategoriesPrompt()
                    } else {
                        showAndTrackServiceError()
                    }

                    getBaseActivity()?.hideLoading()
                }
            }
        }
    }

    /**
     * The loadingContent flag blocks overlapping row loads. The callback resets it whatever the
     * outcome, and onUnsubscribe also resets it. The row range refreshes only on success.
     */
    private fun loadContentAtSubscription(indexOfRow: Int): Subscription? {
        loadingContent = true

        return homeInteractor?.loadMoreItems(indexOfRow) { error, _ ->
            loadingContent = false
            getBaseActivity()?.hideLoading()

            if (error == null) {
                getView().refreshRowRange(indexOfRow)
            }
        }
    }

    override fun onLoadContentAt(indexOfRow: Int) {
        // While a load is in flight, further requests are dropped, not queued.
        if (!loadingContent) {
            getBaseActivity()?.showLoading()
            val subscription = loadContentAtSubscription(indexOfRow)
            if (subscription != null) {
                autoUnsubscribe { subscription }
            }
        }
    }

    fun onLoadRowContentAt(indexOfCategory: Int, indexOfRow: Int) {
        // indexOfCategory must be within the categories list. A null list makes this a no-op.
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
     * Back and menu always report handled, even when the options menu is hidden. Other keys return
     * false so they pass on.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                activity.onBackPressed()
                return true
            }
            KeyEvent.KEYCODE_MENU -> {
                if (!getNavigationConfig().optionsMenu.hidden) {
                    navigator.u(OptionsScreen())
                }
                return true
            }
        }

        return false
    }

    fun onMenuKey(content: ContentItem2) {
        // Favoriting takes precedence over the options menu when the menu button action is
        // favorites and the user is authenticated.
        if (favoritingIsEnabled()) {
            selectedContent = content
            displayFavoritesPrompt()
        } else if (!getNavigationConfig().optionsMenu.hidden) {
            navigator.u(OptionsScreen())
        }
    }

    override fun onResume(context: Context?) {
        super.onResume(context)

        // Remember whether a springboard overlay was showing before the controllers are recreated
        val showOverlay = (this::seriesOverlayController.isInitialized && seriesOverlayController.isShowing()) ||
                (this::movieOverlayController.isInitialized && movieOverlayController.isShowing())

        // The controllers are rebuilt on every resume with the current application, activity and
        // navigator. The showing flag above comes from the old instances, so it must be read
        // before they are replaced.
        seriesOverlayController = SeriesSpringboardPresenter(getBaseApplication(), getBaseActivity(), navigator)
        movieOverlayController = MovieSpringboardPresenter(getBaseApplication(), getBaseActivity(), navigator)

        Analytics.navigationTracker.reset().send()

        // A remembered series wins over a remembered movie because it is checked first. Both are
        // kept from earlier selections.
        if (showOverlay && DeviceInfo.isTablet(activity)) {
            if (series != null) {
                getBaseActivity()?.overlayHost?.let { host ->
                    host.show(view, series, seriesOverlayController)
                }
            } else if (movie != null) {
                getBaseActivity()?.overlayHost?.let { host ->
                    host.show(view, movie, movieOverlayController)
                }
            }
        }

        // Each emitted provider updates the logo on the main thread. The current navigationState
        // is pushed right after subscribing, so the logo reflects it at once.
        if (getItemsConfig().mvpdLogoEnabled) {
            // Watch for provider changes
            getBaseApplication()?.navigationSubject?.observeOn(AndroidSchedulers.mainThread())?.subscribeOn(
                    Schedulers.immediate())?.subscribe(object : Observer<MvpdProvider> {
                override fun onCompleted() {}

                override fun onError(error: Throwable?) {
                    error?.printStackTrace()
                }

                override fun onNext(provider: MvpdProvider?) {
                    updateMvpdLogo(provider)
                }
            })

            getBaseApplication()?.navigationSubject?.onNext(getBaseApplication()?.navigationState)
        }

        val auth = getAuthenticator()
        EventBus.post(PlaybackRequestEvent(auth != null && auth.isAuthenticated()))

        if (!getItemsConfig().homeBackgroundDisabled) {
            // The background is shown only when the navigator's current view has the simple class
            // name HomeView.
            if (navigator.l().view.javaClass.simpleName == "HomeView") {
                getBaseActivity()?.showHomeBackground()
            }
        }
    }

    override fun displayLogo(logoUrl: String) {
        getView().displayLogo(logoUrl)
    }

    fun displayBrandLogo() {
        val feed = getContentFeed()
        val branding = feed?.branding
        getBaseActivity()?.setBrandLogo(branding?.logoUrl ?: "")
    }

    private fun updateMvpdLogo(provider: MvpdProvider?) {
        (view as? LogoDisplay)?.displayLogo(provider?.logoUrlValue ?: "")
    }

    private fun favoritingIsEnabled(): Boolean {
        val menuButton = getNavigationConfig().menuButton
        if (menuButton.action == "favorites") {
            val authenticator = getAuthenticator()
            if (authenticator != null && authenticator.isAuthenticated()) {
                return true
            }
        }

        return false
    }

    private fun displayFavoritesPrompt() {
        // Handler() binds to the calling thread's looper, so this needs a thread with one. The
        // dialog opens 20 ms later instead of directly from the menu event.
        runDelayed(Handler(), 20L) {
            showFavoritesDialog(selectedContent, selectedContent.isFavorite(), ::toggleFavorite)
        }
    }

    fun onResumeOrRestartDecision(resume: Boolean) {
        // Restart always plays from 0. The analytics type is tracked after navigation is
        // requested.
        openVideoScreenOrAccountScreen(selectedContent, if (resume) resumePosition else 0L)

        var type: PlaybackEvent.PlaybackType = PlaybackEvent.PlaybackType.Resume
        if (!resume) {
            type = PlaybackEvent.PlaybackType.Restart
        }
        Analytics.playbackTracker.trackType(type)
    }

    companion object {

        const val TAG = "HomeScreen"
    }
}
