/*
 * Drives a home-style browse screen scoped to an optional parent content item: it fetches
 * categories and their items through a ContentPresenter, shows them as rows in a SecondHomeView,
 * and routes selections to springboards, grids, guides, the video player or the account screen.
 * Loading runs as a chain started in onSubscribe: auth state, then categories for the parent id,
 * then category items, then display and a pending deep link check. The categories list is the
 * shared state, and bus events, favorite toggles and paging all read or patch it, while every
 * redraw rebuilds rows from it. onResume relies on the presenter built in onSubscribe and rebuilds
 * the side menu and the tablet overlay controllers. Playback and guide requests pass through one
 * gate that swaps in the account screen when authentication is required.
 */
package tv.floatleft.flicore.ui.secondhomescreen

import android.annotation.SuppressLint
import android.content.Context
import android.view.KeyEvent
import androidx.annotation.Keep
import app.R
import app.base.EventBus as RxBus
import app.analytics.FliAnalytics as Analytics
import ads.tracking.ContentServiceError
import app.analytics.event.AppOpenEvent
import app.analytics.event.DeepLinkEvent
import app.analytics.event.NavigationEvent
import app.analytics.event.PlaybackEvent
import app.config.getNavigationConfig as appConfig
import app.config.getConfig as brandingConfig
import app.config.getConfig
import app.config.getThemeConfig as layoutConfig
import app.video.model.CategorySeriesRef
import app.video.model.ContentItem
import app.video.model.ContentItem2
import app.video.model.MediaItemRef
import app.video.model.PlaybackRequest
import app.video.model.Shelf
import app.video.model.Show
import app.video.model.ViewAllItem
import app.ui.SwitchState as AuthStateEvent
import app.ui.LogoDisplay
import app.ui.base.BaseActivity
import app.ui.base.ScreenBase
import app.ui.dialogs.authenticator
import app.ui.dialogs.autoUnsubscribe
import app.ui.dialogs.baseActivity
import app.ui.dialogs.baseApplication
import app.ui.overlay.buildUpdateDialog
import app.ui.dialogs.openUrl
import app.ui.dialogs.contentRepository
import app.ui.dialogs.resumePositionRepository
import app.ui.dialogs.displayDialog
import app.ui.dialogs.showFavoritesDialog
import app.ui.dialogs.showResumePlaybackDialog
import app.ui.dialogs.showContentOrNetworkError
import app.ui.dialogs.showRetryableServiceError
import q.a.b.r.j.playback.EmptyCategoryListError
import q.a.b.r.j.playback.NoCategoryContentError
import app.navigation.NavigationMenu
import app.navigation.ScreenType
import app.navigation.menu.MenuType
import app.home.overlay2.SecondHomeView
import app.browse.listener.BrowseListener
import app.content.presenter.ContentPresenter
import app.content.presenter.ContentPresenterImpl
import app.movie.springboard.ui.MovieSpringboardPresenter
import app.series.springboard2.SeriesSpringboardPresenter
import app.video.screen.VideoScreen
import app.common.DeviceInfo
import app.callback.KeyListener
import com.wealthfront.magellan.Screen
import rx.Subscription
import tv.floatleft.flicore.config.FLIConfigModel
import tv.floatleft.flicore.ui.account.AccountScreen
import tv.floatleft.flicore.ui.grid.GridScreen
import tv.floatleft.flicore.ui.guide.GuideScreen
import tv.floatleft.flicore.ui.menu.options.OptionsScreen
import tv.floatleft.flicore.ui.springboard.movie.MovieSpringboardScreen
import tv.floatleft.flicore.ui.springboard.series.SeriesSpringboardScreen
import tv.floatleft.flicore.ui.viewall.ViewAllScreen

/**
 * Open so subclasses can override requestContentData, showAndTrackServiceError and onMenuKey;
 * content is the parent item whose id scopes the category search and the menu filtering, and null
 * searches with a null id.
 */
@Keep
open class SecondHomeScreen(private var content: ContentItem2? = null) : ScreenBase<SecondHomeView>(), BrowseListener, KeyListener, LogoDisplay, NavigationMenu {
    override fun createView(context: Context?): SecondHomeView {
        // Requires a non-null context; the view receives this screen so it can call back the
        // BrowseListener methods.
        return SecondHomeView(context!!, this)
    }

    /**
     * Recreated on every onResume; on tablets, selections attach these to the view as overlays
     * instead of navigating to a springboard screen.
     */
    private lateinit var seriesOverlayController: SeriesSpringboardPresenter
    private lateinit var movieOverlayController: MovieSpringboardPresenter
    /**
     * Rows known to the screen: filled by searchCategories, handed to the presenter on each
     * subscribe, and patched in place by bus events and favorite changes.
     */
    var categories: List<ContentItem>? = null
    private var secondHomeInteractor: ContentPresenter? = null
    /**
     * Lets only one loadNextPage run at a time; set in loadContentAtSubscription, cleared in its
     * callback and in onUnsubscribe.
     */
    private var loadingContent = false
    /**
     * Saved position for selectedContent, kept between the fetch and the user's resume-or-restart
     * answer.
     */
    var resumePosition: Long = 0
    /**
     * Set before any resume dialog or favorites prompt; reading it before the first selection
     * throws because it is lateinit.
     */
    lateinit var selectedContent: ContentItem2
    var category: ContentItem? = null
    /**
     * Last item and series opened as tablet overlays; onResume re-attaches the series if one is
     * stored, otherwise the movie.
     */
    private var movie: ContentItem2? = null
    private var series: Show? = null

    override fun onSubscribe(context: Context?) {
        super.onSubscribe(context)

        baseActivity?.setTitle(context?.resources?.getString(R.string.home))
        // A new presenter is built on each subscribe, seeded with whatever categories were already
        // loaded.
        secondHomeInteractor = ContentPresenterImpl(resumePositionRepository!!, contentRepository!!, categories)

        // On a first visit, or when every row is empty, the full auth, category and item chain
        // runs; otherwise the cached categories are reused.
        if (!isContentLoaded) {
            requestContentData(context)
        }
        else {
            // With the home refresh flag, only the items of the known categories are reloaded; the
            // category list itself is kept.
            if (layoutConfig().refresh.home) {
                baseActivity?.run {
                    hideContent()
                    showLoading()
                }
                autoUnsubscribe {
                    secondHomeInteractor?.loadCategoryItems(categories) { error, _ ->
                        if (error != null) {
                            // The two no-category errors get a prompt only when the config enables
                            // it; any other error, or these with the prompt off, takes the service
                            // error path.
                            if (appConfig().noCategoriesPromptEnabled && (error is EmptyCategoryListError || error is NoCategoryContentError)) {
                                showNoCategoriesPrompt()
                            } else {
                                showAndTrackServiceError()
                            }

                            baseActivity?.hideLoading()

                            return@loadCategoryItems
                        }

                        privateDisplayAllCategoriesContent()

                        // AppOpenEvent(false) marks a successful open; the debug error path tracks
                        // AppOpenEvent(true) instead.
                        Analytics.track(AppOpenEvent(false))
                    }
                }
            }
            else {
                privateDisplayAllCategoriesContent()
            }
        }

        // Runs right after the loads are started and before their callbacks fire, so focus and UI
        // are reset on every subscribe.
        view.clearScreenFocus()
        baseActivity?.showUi()

        // Copies per-item updates from the bus into the cached categories, matched first by
        // category id and then by item id; an event for an unknown category or item changes
        // nothing, and the rows are not redrawn here.
        autoUnsubscribe { RxBus.observe(MediaItemRef::class.java).subscribe { event ->
            event.userAction?.let {
                categories?.firstOrNull { category -> category.id == event.categoryId }?.content?.firstOrNull { item -> item.id == event.mediaItemId }?.favorite = event.userAction
            }
            event.favorite?.let {
                categories?.firstOrNull { category -> category.id == event.categoryId }?.content?.firstOrNull { item -> item.id == event.mediaItemId }?.live = it
            }
        } }

        // Series events are matched the same way, comparing the series id against each item id in
        // the category.
        autoUnsubscribe { RxBus.observe(CategorySeriesRef::class.java).subscribe { event ->
            event.favorite?.let {
                categories?.firstOrNull { category -> category.id == event.categoryId }?.content?.firstOrNull { item -> item.id == event.seriesId }?.favorite = it
            }
        } }
    }

    override fun onUnsubscribe(context: Context?) {
        super.onUnsubscribe(context)

        baseActivity?.hideLoading()
        // Cleared so that a page load cut off by unsubscribing does not block paging on the next
        // visit.
        loadingContent = false
    }

    override fun onResume(context: Context?) {
        super.onResume(context)

        baseActivity?.setMenuMediaItem(content)

        // Entries come from the second navigation menu config; a missing menu leaves this list
        // empty.
        val menuOptions = arrayListOf<Map.Entry<String, FLIConfigModel.MenuItem>>()

        appConfig().navigationMenu.secondNavigationMenuItems?.menuItems?.let { entries ->
            entries.forEach {
                menuOptions.add(it)
            }
        }

        // Items are ordered by their order value before being passed to filterOptions.
        if (menuOptions.size > 1) {
            menuOptions.sortBy { it.value.defaultActionScreen }
        }

        // The presenter decides which entries apply to content; the menu type is switched to
        // SecondHomeMenu in the same callback that pushes the filtered options.
        secondHomeInteractor?.filterOptions(content, menuOptions) { options ->
            baseActivity?.menuPresenter?.menuType = MenuType.SecondHomeMenu
            baseActivity?.updateMenuOptions(options)
        }

        // True only on the first resume, before either controller exists; it must be computed
        // before the assignments below set both.
        val makeNewOverlayController = !this::seriesOverlayController.isInitialized && !this::movieOverlayController.isInitialized

        seriesOverlayController = SeriesSpringboardPresenter(baseApplication, baseActivity, navigator)

        movieOverlayController = MovieSpringboardPresenter(baseApplication, baseActivity, navigator)

        Analytics.reportAdapter.track()

        // On later resumes on a tablet, the overlay that was open is re-attached with the fresh
        // controller. Example: series and movie both stored → the series overlay is attached.
        if (!makeNewOverlayController) {
            if (DeviceInfo.isTablet(activity)) {
                val series = series
                if (series != null) {
                    baseActivity?.transitionHolder?.attachTransition(view, series, seriesOverlayController)
                } else {
                    movie?.let { movie ->
                        baseActivity?.transitionHolder?.attachTransition(view, movie, movieOverlayController)
                    }
                }
            }
        }

        // Broadcasts the current login state; a null authenticator counts as logged out.
        RxBus.post(AuthStateEvent(authenticator?.isAuthenticated == true))

        // The toolbar logo resource loads only when branding does not hide it and the navigator's
        // current screen has a SecondHomeView, compared by class simple name.
        if (!brandingConfig().hideToolbarLogo && navigator.currentScreen().getView().javaClass.simpleName == "SecondHomeView") {
            baseActivity?.loadToolbarLogo("toolbar_logo")
        }
    }

    /**
     * Focus only records analytics under the "home" source; navigation happens on selection.
     */
    override fun onSeriesFocused(series: Show, index: Int) {
        Analytics.track(NavigationEvent(NavigationEvent.NavigationTarget.ContentTarget(series.category.title, series.title, index),
            "home"
        ))
    }

    override fun onSeriesSelected(series: Show) {
        // Stored so onResume can re-attach the series overlay on tablets.
        this.series = series

        if (DeviceInfo.isTablet(activity)) {
            baseActivity?.transitionHolder?.attachTransition(view, series, seriesOverlayController)
        }
        else {
            navigator.goTo(SeriesSpringboardScreen(series, true))
        }
    }

    /**
     * Called when a category is selected. Loads a [GridScreen] of content for the category.
     *
     *
     * @param category [ContentItem] representing the category for the series of contents.
     */
    fun onCategorySelected(category: ContentItem) {
        navigator?.goTo(GridScreen(category))
    }

    override fun onContentFocused(content: ContentItem2, index: Int) {
        Analytics.track(NavigationEvent(
            NavigationEvent.NavigationTarget.ContentTarget(content.category.title, content.title, index),
            "home"
        ))
    }

    override fun onContentSelected(content: ContentItem2, index: Int) {
        // With goToVideoPlayer, selection plays directly after a resume lookup; otherwise it opens
        // the movie springboard, as an overlay on tablets.
        if (appConfig().contentSelection.goToVideoPlayer) {
            secondHomeInteractor?.fetchResumePosition(content) { _, position ->
                selectedContent = content
                // A null position becomes 0. Example: position 120000 → the resume dialog is
                // shown; null or 0 → playback starts at 0 with no dialog.
                resumePosition = position ?: 0

                if (resumePosition > 0) {
                    showResumePlaybackDialog(this@SecondHomeScreen::onResumeOrRestartDecision)
                } else {
                    openVideoScreenOrAccountScreen(content, position ?: 0)
                }
            }
        } else {
            if (DeviceInfo.isTablet(activity)) {
                // Kept for onResume, which re-attaches it only when no series is stored.
                movie = content
                baseActivity?.transitionHolder?.attachTransition(view, content, movieOverlayController)
            } else {
                navigator.goTo(MovieSpringboardScreen(content))
            }
        }
    }

    /**
     * Called when content rows in the UI are scrolled so that more row items
     * need to be loaded.
     *
     *
     * @param index The index of the content row that needs more items.
     */
    override fun onLoadContentAt(index: Int) {
        // Prevent any new requests while a request is running.
        if (!loadingContent) {
            // Loading is shown before the request; the callback in loadContentAtSubscription hides
            // it.
            baseActivity?.showLoading()

            // The returned subscription is registered so it is dropped when the screen
            // unsubscribes; a null presenter yields no subscription.
            loadContentAtSubscription(index)?.let { subscription ->
                autoUnsubscribe {
                    subscription
                }
            }
        }
    }

    /**
     * Loads more content for a row item.
     * The method requests data from the [ContentPresenter] following a scroll event
     * that has initiated a load.
     *
     *
     * @param index The index of the content item.
     * @return A [Subscription] object for the content request.
     */
    private fun loadContentAtSubscription(index: Int): Subscription? {
        // Set before the request so that further scrolls during it are ignored by onLoadContentAt.
        loadingContent = true
        return secondHomeInteractor?.loadNextPage(index) { error, _ ->
            loadingContent = false
            baseActivity?.hideLoading()

            if (error == null) {
                // The view is told the row finished loading only on success; on error the spinner
                // is hidden but the row is left as it was.
                view.onLoadingChanged(index)
            }
        }
    }

    /**
     * Requests more content for a row item.
     *
     *
     * @param categoryIndex The index of the content row needing more data.
     * @param index         The index of the content item about which the scroll event was fired.
     */
    fun onLoadRowContentAt(categoryIndex: Int, index: Int) {
        // categoryIndex must be in range, because get throws otherwise; null categories skip the
        // whole call.
        val category = categories?.get(categoryIndex)

        category?.let {
            // The row shows progress only when the load succeeds and returns a result; errors and
            // null results are ignored.
            secondHomeInteractor?.loadCategoryItem(it, index) { error, result ->
                if (error == null) {
                    result?.let {
                        view.showProgress(categoryIndex)
                    }
                }
            }
        }
    }

    /**
     * @return `true` if there are categories and at least one of them has content, `false` if not.
     */
    private val isContentLoaded: Boolean
        get() = categories?.isNotEmpty() == true && categories?.any { it.content.isNotEmpty() } == true

    /**
     * Request category and content data from the [ContentPresenter].
     *
     * @param context Used to build the store link when an update is required.
     */
    open fun requestContentData(context: Context? = null) {
        // Loading stays visible until the chain ends in a display or in one of the error branches
        // below.
        baseActivity?.showLoading()

        autoUnsubscribe {
            // Each step is nested in the previous step's success callback, so categories are
            // searched only after the auth state is known, and items are loaded only after
            // categories arrive.
            secondHomeInteractor?.observeAuthState { error, _ ->
                if (error != null) {
                    baseActivity?.hideLoading()

                    showAndTrackServiceError()

                    return@observeAuthState
                }

                context?.let {
                    secondHomeInteractor?.let {
                        // The update dialog appears only when a context was passed, the presenter
                        // reports isAvailable and the device is not Fire OS; its positive button
                        // opens the store page for this package.
                        if (it.isAvailable && !DeviceInfo.isFireOs(context)) {
                            val downloadUri = "http://play.google.com/store/apps/details?id=" + context.packageName
                            displayDialog(buildUpdateDialog(context).withPositiveButtonAction { openUrl(downloadUri) })
                        }
                    }
                }

                autoUnsubscribe {
                    // Searches categories under the parent content id; the result is stored even
                    // when an exception is reported.
                    secondHomeInteractor?.searchCategories(content?.id) { exception, result ->
                        this.categories = result

                        // The brand logo is applied before the error check, so it shows even when
                        // the category search fails.
                        displayBrandLogo()

                        if (exception != null) {
                            if (appConfig().noCategoriesPromptEnabled && (exception is EmptyCategoryListError || exception is NoCategoryContentError)) {
                                showNoCategoriesPrompt()
                            } else {
                                showAndTrackServiceError()
                            }

                            baseActivity?.hideLoading()

                            return@searchCategories
                        }

                        autoUnsubscribe {
                            // Loads items for the categories just returned, not for any older
                            // cached list.
                            secondHomeInteractor?.loadCategoryItems(result) { error, _ ->
                                if (error != null) {
                                    if (appConfig().noCategoriesPromptEnabled && (error is EmptyCategoryListError || error is NoCategoryContentError)) {
                                        showNoCategoriesPrompt()
                                    } else {
                                        showAndTrackServiceError()
                                    }

                                    baseActivity?.hideLoading()

                                    return@loadCategoryItems
                                }

                                privateDisplayAllCategoriesContent()

                                Analytics.track(AppOpenEvent(false))
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows a prompt for when there are no categories to display.
     */
    private fun showNoCategoriesPrompt() {
        // Debug builds show the no-content view; other builds show the offline prompt.
        if (baseApplication!!.isDebuggable())
            view.showNoContent()
        else
            view.showOfflinePrompt()
    }

    /**
     * Does nothing without an application. Debug builds get a retryable error dialog whose retry
     * repopulates the menu, plus error and failed-open analytics.
     */
    open fun showAndTrackServiceError() {
        baseApplication?.let { app ->
            if (app.isDebuggable()) {
                showRetryableServiceError {
                    baseActivity?.menuPresenter?.populateMenu()
                }

                Analytics.eventAdapter.trackError(ContentServiceError.CATEGORY_HIERARCHY)
                Analytics.track(AppOpenEvent(true))
            }
            else {
                // In other builds, a content-or-network error is raised only when the no-content
                // view is already up; the offline prompt is shown in either case.
                if (view.isNoContentShown()) {
                    showContentOrNetworkError()
                }

                view?.showOfflinePrompt()
            }
        }
    }

    /**
     * Displays data loaded from the server.
     */
    private fun privateDisplayAllCategoriesContent() {
        // Also serves as the redraw after favorite changes, so every call rebuilds the rows from
        // categories and checks deep links again.
        baseActivity?.hideLoading()

        categories?.let { categories ->
            var displayCategories = mutableListOf<ContentItem>()

            categories.forEach { item ->
                if (!layoutConfig().limit.showEmptyRows && item.content.isEmpty()) {
                    return@forEach
                }

                displayCategories.add(item)
            }

            view.showSeries(displayCategories)
        }

        // Runs even when categories is null and after every redraw; the link is cleared once it is
        // checked, so later calls do not replay it.
        tryDeepLink()
    }

    private fun displayBrandLogo() {
        // Uses the brand logo URL from the repository; if the repository, logo or URL is missing,
        // no logo is loaded.
        contentRepository?.let {
            it.brandLogo?.let { logo ->
                logo.url?.let { url ->
                    baseActivity?.loadToolbarLogo(url)
                }
            }
        }
    }

    private fun displayFavoritesPrompt() {
        // The dialog gets the current favorite state and calls toggleFavorite with the user's
        // choice.
        showFavoritesDialog(selectedContent, selectedContent.favorite == true, this::toggleFavorite)
    }

    private fun onResumeOrRestartDecision(resume: Boolean) {
        // Resume plays from the saved position and restart from 0; the choice is also tracked as a
        // playback type.
        openVideoScreenOrAccountScreen(selectedContent, if (resume) resumePosition else 0)
        Analytics.configAdapter.trackEvent(if (resume) PlaybackEvent.PlaybackType.Resume else PlaybackEvent.PlaybackType.Restart)
    }

    override fun onVideoFocused(content: ContentItem2, index: Int) {
        Analytics.track(
            NavigationEvent(NavigationEvent.NavigationTarget.ContentTarget(content.category.title, content.title, index),
            "home"
        ))
    }

    /**
     * Plays directly, without the resume dialog that onContentSelected can show.
     */
    override fun onVideoSelected(content: ContentItem2, index: Int) {
        // Uses this item's own saved position, 0 if it has none.
        secondHomeInteractor?.fetchResumePosition(content) { _, position ->
            openVideoScreenOrAccountScreen(content, position ?: 0)
        }
    }

    override fun onViewAllSelected(viewAll: ViewAllItem) {
        navigator.goTo(ViewAllScreen(viewAll))
    }

    override fun onGuideSelected(guide: Shelf) {
        // The guide is set as the report media item before routing, so it is recorded even when
        // the account screen is shown instead.
        Analytics.reportAdapter.mediaItem = guide

        openScreenOrAccountScreen(guide, GuideScreen(guide))
    }

    /**
     * Displays a brand logo in the view.
     *
     * @param logoUrl A URL for the brand logo.
     */
    override fun displayLogo(logoUrl: String) {
        view.displayLogo(logoUrl)
    }

    /**
     * Handles the back key, and the menu key by opening [OptionsScreen] when the navigation menu is disabled.
     *
     * @param keyCode The raw device key code.
     * @param event   The associated [KeyEvent] object.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back and menu count as handled, even when the menu key does nothing because the
        // navigation menu is enabled; other keys return false so they pass on.
        var handled = true

        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> activity.onBackPressed()
            KeyEvent.KEYCODE_MENU -> {
                if (!appConfig().navigationMenu.enabled) {
                    navigator.goTo(OptionsScreen())
                }
            }
            else -> handled = false
        }

        return handled
    }

    /**
     * @param row    The row index of the content focus.
     * @param column The column index within `row` of the content focus.
     */
    open fun onMenuKey(row: Int, column: Int) {
        // Only the "favorites" prompt mode is handled; any other value ignores the key.
        if (appConfig().menuKeyPrompt.display == "favorites") {
            authenticator?.let { authenticator ->
                if (authenticator.isAuthenticated) {
                    (categories?.getOrNull(row)?.content?.getOrNull(column) as? ContentItem2)?.let {
                        // row indexes categories and column indexes that row's content; an
                        // out-of-range index, a logged-out user or an item that is not a
                        // ContentItem2 leaves the prompt closed.
                        selectedContent = it
                        displayFavoritesPrompt()
                    }
                }
            }
        }
    }

    /**
     * The menu opens only when the activity is a BaseActivity.
     */
    override fun showMenu() {
        (activity as? BaseActivity)?.menuPresenter?.showMenuView()
    }

    private fun toggleFavorite(actionInvoked: Boolean) {
        // false means the dialog closed without the action, so nothing changes. With the action, a
        // current favorite is removed, and anything else, false or null, is added.
        if (actionInvoked) {
            if (selectedContent.favorite == true) {
                removeFavoriteContent()
            }
            else {
                addFavoriteContent()
            }
        }
    }

    private fun addFavoriteContent() {
        secondHomeInteractor?.let {
            // prepareContent reports the new favorite state, and only a result that differs from
            // the current one updates selectedContent, every row item with the same id, and the
            // screen. Example: favorite null, result true → every copy becomes true and the rows
            // redraw.
            it.prepareContent(selectedContent) { exception, result ->
                result?.let {
                    if (result != selectedContent.favorite) {
                        selectedContent.favorite = result
                        categories?.forEach { category ->
                            category.content.find { item ->
                                item.id == selectedContent.id
                            }?.let { contentItem ->
                                contentItem.favorite = result
                            }
                        }

                        privateDisplayAllCategoriesContent()
                    }
                }
            }
        }
    }

    private fun removeFavoriteContent() {
        secondHomeInteractor?.let {
            // Works like addFavoriteContent but goes through checkContent; a null or unchanged
            // result leaves everything as it is.
            it.checkContent(selectedContent) { exception, result ->
                result?.let {
                    if (result != selectedContent.favorite) {
                        selectedContent.favorite = result
                        categories?.forEach { category ->
                            category.content.find { item ->
                                item.id == selectedContent.id
                            }?.let { content ->
                                content.favorite = result
                            }
                        }

                        privateDisplayAllCategoriesContent()
                    }
                }
            }
        }
    }

    /**
     * Load a [VideoScreen] to play content, or [AccountScreen] if the viewer
     * needs to authenticate.
     *
     *
     * @param content A [ContentItem2] to open in the video player.
     * @param resumePosition The position to start playback from.
     */
    private fun openVideoScreenOrAccountScreen(content: ContentItem2, resumePosition: Long) {
        // Marks the item as opened from Home and makes it the report media item before the auth
        // check.
        Analytics.reportAdapter.mediaItem = content.apply { originScreen = "Home" }
        var page: Screen<*> = VideoScreen(content, resumePosition)

        openScreenOrAccountScreen(content, page)
    }

    private fun openScreenOrAccountScreen(content: ContentItem2, page: Screen<*>) {
        var pageSwitch = page

        // Content that needs auth goes to the account screen unless the user is logged in; a null
        // authenticator counts as logged out.
        if (content.videoInfo.requiresAuth) {
            if (authenticator?.isAuthenticated != true)
                pageSwitch = AccountScreen()
        }

        // Playback analytics are sent only when the target is still the video screen. Example:
        // category "News" and title "Daily" → path "/News/Daily/play".
        if (pageSwitch is VideoScreen) {
            Analytics.reportAdapter
                .setPath("/${content.category.title}/${content.title}/play")
                .setTitle(content.title)
                .track()
        }

        if (appConfig().navigationMenu.enabled) {
            // With the navigation menu on, a guide opens through the activity's menu option
            // instead of the navigator; the check compares the class simple name.
            when (pageSwitch.javaClass.simpleName) {
                "GuideScreen" -> baseActivity?.let { activity ->
                    activity.showOption(ScreenType.GuideScreen)
                }
                else -> navigator?.goTo(pageSwitch)
            }
        }
        else {
            navigator?.goTo(pageSwitch)
        }
    }

    @SuppressLint("DefaultLocale")
    private fun tryDeepLink() {
        if (getConfig().deepLinkingEnabled) {
            // A link stored on the application is copied into the activity intent, so both sources
            // go through the same check.
            baseActivity?.let { activity ->
                activity.mainApplication.deepLinkUri?.let { link ->
                    activity.intent.data = link
                }

                activity.intent?.data?.let { uri ->
                    uri.scheme?.let { scheme ->
                        if (scheme.isNotEmpty()) {
                            // The link is handled only when its scheme equals the deepLinkHost
                            // string, ignoring case; an empty or missing scheme skips resolution.
                            val host = activity.resources.getString(R.string.deepLinkHost)

                            if (scheme.toLowerCase() == host.toLowerCase()) {
                                // The presenter maps the request onto the loaded categories;
                                // navigation and the DeepLinkEvent happen only if that yields a
                                // player screen.
                                val deepLink = secondHomeInteractor?.resolveDeepLink(PlaybackRequest(uri), categories)
                                deepLink?.player?.let { screen ->
                                    navigator.goTo(screen)
                                    Analytics.track(DeepLinkEvent("DeepLinks", "DeepLink", activity.intent.dataString ?: ""))
                                }
                            }
                        }
                    }

                    // The intent data and the stored link are both cleared whether or not the link
                    // matched, so later redraws do not replay it.
                    activity.intent.data = null

                    activity.mainApplication.deepLinkUri = null
                }
            }
        }
    }

    companion object {
        /**
         * Tag string for logging.
         */
        const val TAG = "SecondHomeScreen"
    }
}
