/*
 * Runs a movie detail overlay: show() attaches a MovieOverlay to a parent view group, and the
 * overlay calls back here for favorites, my-list changes, downloads, dialogs and navigation.
 * Favorite and my-list requests go through the session on an IO thread and deliver on the main
 * thread, then update the item, post a MediaItemRef on EventBus so other listeners can sync, and
 * redraw the tapped button. Downloads pass a permission check, get a playback URL if needed, are
 * queued, and are then tracked through SeriesSlot bus events keyed by the item's cacheKey, which
 * drive the progress widgets in the row. show() must run before anything that reads movie or
 * downloadController, and hide() cancels every download subscription.
 */
package app.movie.springboard.ui

import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import app.analytics.FliAnalytics
import app.base.AppResources
import app.base.EventBus
import app.base.MainApplication
import app.common.DeviceInfo
import app.ads.util.toast
import app.config.getItemsConfig
import app.config.getDownloadsConfig
import app.springboard.presenter.ContentPresenter
import app.springboard.presenter.ContentSpringboardPresenter
import app.springboard.presenter.DetailSpringboardPresenter
import app.springboard.presenter.SeriesSpringboardPresenter
import app.offline.download.DownloadState
import app.offline.download.OfflineDownloader
import app.offline.download.SeriesSlot
import navigation.login.LoginNavigation
import app.ui.ViewTransition
import app.ui.actions.ContentActionListener
import app.ui.base.BaseActivity
import app.ui.mvp.base.notifyBoundValue
import app.ui.navigation.playerNavigator
import app.ui.overlay.buildContentError
import app.ui.overlay.buildResumeDialog
import app.video.model.Card
import app.video.model.ContentItem2 as MediaItem
import app.video.model.MediaItemRef
import app.video.model.VideoInfo
import app.video.screen.VideoScreen
import com.wealthfront.magellan.Navigator

import rx.Observer
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

import tv.floatleft.flicore.ui.iap.paywall.PaywallScreen
import tv.floatleft.flicore.ui.iap.purchase.amazon.PurchaseAmazonStoreSubscriptionsScreen
import tv.floatleft.flicore.ui.iap.purchase.google.PurchaseGooglePlaySubscriptionsScreen
import tv.floatleft.flicore.ui.springboard.movie.MovieSpringboardScreen

/**
 * All collaborators are nullable; most paths quietly do nothing when one is missing, but the lazy
 * helpers below force session with !! and throw if it is null.
 */
class MovieSpringboardPresenter(
    private val session: MainApplication?, private val navigator: BaseActivity?,
    private val screenHost: Navigator?, private val fromScreen: String = ""
) : ViewTransition, ContentActionListener {
    /**
     * Set by show() and replaced by onReplaceContentOverlay(); reading it before show() throws
     * because it is lateinit.
     */
    lateinit var movie: MediaItem
    private var container: ViewGroup? = null
    /**
     * The overlay currently in the container; it is rebuilt on each show() or content replacement.
     */
    private var springboardView: MovieOverlay? = null
    /**
     * One bus subscription per download, keyed by the item's cacheKey, so a repeat subscription
     * for the same item can replace the old one.
     */
    private val downloadSubscriptions = mutableMapOf<Any?, Subscription>()
    /**
     * True from show() until hide(); only this class can change it.
     */
    var isAttached = false
        private set

    // The tracking presenter depends on the screen the springboard was opened from
    private val presenter by lazy<ContentPresenter> {
        // Any value other than the two matched names, including the default empty string, gives
        // the detail presenter; first access throws if session, its eventTracker or its session is
        // null.
        when (fromScreen) {
            "SearchScreen" -> SeriesSpringboardPresenter(
                session?.eventTracker!!,
                session?.session!!
            )
            "GridScreen" -> ContentSpringboardPresenter(
                session?.eventTracker!!,
                session?.session!!)
            else -> DetailSpringboardPresenter(
                session?.eventTracker!!, session?.session!!
            )
        }
    }

    /**
     * Built on first access from the current movie, so it must not be touched before show() has
     * assigned movie.
     */
    private val downloadController by lazy {  MovieSpringboardPresenter2(navigator, movie, presenter) }
    /**
     * Created on first use from the application context and reused for queueing and deleting
     * downloads; throws if session is null.
     */
    val accessChecker by lazy {
        OfflineDownloader(session?.applicationContext!!)
    }

    /**
     * The card must be a MediaItem, or the cast throws before any view is added.
     */
    override fun show(parent: ViewGroup?, card: Card?) {
        isAttached = true
        container = parent
        movie = card as MediaItem
        // movie is assigned on the previous line first because this call is the first access to
        // downloadController, whose lazy builder reads movie.
        notifyBoundValue(this, downloadController)
        val context = parent?.context
        springboardView = MovieOverlay(context, movie, this)
        // The controller binds to the new overlay before it is added to the parent.
        springboardView?.let { downloadController.bindView(it, movie) }
        parent?.addView(springboardView)
    }

    override fun hide(parent: ViewGroup?) {
        isAttached = false
        // Unsubscribing first stops bus events from updating rows of an overlay that is being
        // removed.
        downloadSubscriptions.values.forEach { it.unsubscribe() }
        downloadSubscriptions.clear()
        parent?.removeView(springboardView)
    }

    /**
     * Logged-in users get the request sent; everyone else is sent to the login screen.
     */
    override fun addFavorite(content: MediaItem, viewRow: View) {
        if (session?.clientConfig?.isAuthenticated == true) {
            session?.session
                ?.addToFavorites(content)
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeOn(Schedulers.io())
                ?.subscribe(object : Observer<Boolean> {
                    // The button was disabled on tap; redrawing it enables it again, whatever the answer.
                    override fun onCompleted() { springboardView?.toggleFavoriteButton(content, viewRow) }
                    // On failure a localized toast is shown (an empty string if resources are
                    // missing) and the button is redrawn so it is usable again.
                    override fun onError(e: Throwable?) {
                        springboardView?.apply { toast(navigator?.resources?.getString(
                                AppResources.StringIds.add_favorite_error) ?: "") }
                        springboardView?.toggleFavoriteButton(content, viewRow)
                    }

                    override fun onNext(isFavorite: Boolean) {
                        // Only a change is acted on: if the returned flag already equals
                        // content.live, nothing is posted or redrawn in onNext.
                        if (isFavorite != content.live) {
                            content.live = isFavorite
                            // The event carries the category id, item id and new favorite flag so
                            // other screens showing the same item can update.
                            EventBus.post(
                                MediaItemRef(
                                    content.category.id,
                                    content.id,
                                    favorite = isFavorite
                                )
                            )

                            springboardView?.toggleFavoriteButton(content, viewRow)
                        }
                    }
                })
        } else {
            screenHost?.let { LoginNavigation.showLogin(null, 1, null, it) }
        }
    }

    /**
     * Same flow as addFavorite, but the server returns a MediaItem and its favorite field is what
     * gets compared and copied.
     */
    override fun addUserAction(content: MediaItem, viewRow: View) {
        if (session?.clientConfig?.isAuthenticated == true) {
            session?.session
                ?.addToMyList(content)
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeOn(Schedulers.io())
                ?.subscribe(object : Observer<MediaItem> {
                    // The button was disabled on tap; redrawing it enables it again, whatever the answer.
                    override fun onCompleted() { springboardView?.toggleActionAddRemoveButton(content, viewRow) }
                    override fun onError(e: Throwable?) {
                        springboardView?.apply { toast(navigator?.resources?.getString(
                                AppResources.StringIds.user_action_add_error) ?: "") }
                        springboardView?.toggleActionAddRemoveButton(content, viewRow)
                    }

                    override fun onNext(resultMedia: MediaItem) {
                        // For example, if content.favorite is false and the returned item has
                        // true, the flag is copied, a MediaItemRef with userAction = true is
                        // posted and the button redrawn.
                        if (content.favorite != resultMedia.favorite) {
                            content.favorite = resultMedia.favorite
                            EventBus.post(
                                MediaItemRef(
                                    content.category.id,
                                    content.id,
                                    userAction = content.favorite
                                )
                            )
                            springboardView?.toggleActionAddRemoveButton(content, viewRow)
                        }
                    }
                })
        } else {
            screenHost?.let { LoginNavigation.showLogin(null, 1, null, it) }
        }
    }

    /**
     * No authentication check is made here; with a null session no request is sent and the button
     * is left as it is.
     */
    override fun removeFavorite(content: MediaItem, viewRow: View) {
        session?.session
            ?.removeFromFavorites(content)
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeOn(Schedulers.io())
            ?.subscribe(object : Observer<Boolean> {
                // The button was disabled on tap; redrawing it enables it again, whatever the answer.
                override fun onCompleted() { springboardView?.toggleFavoriteButton(content, viewRow) }
                override fun onError(e: Throwable?) {
                    springboardView?.apply { toast(navigator?.resources?.getString(
                            AppResources.StringIds.remove_favorites_error) ?: "") }
                    springboardView?.toggleFavoriteButton(content, viewRow)
                }

                // Mirrors addFavorite: the returned flag is stored in content.live and broadcast
                // only when it differs.
                override fun onNext(isFavorite: Boolean) {
                    if (isFavorite != content.live) {
                        content.live = isFavorite
                        EventBus.post(
                            MediaItemRef(
                                content.category.id,
                                content.id,
                                favorite = isFavorite
                            )
                        )

                        springboardView?.toggleFavoriteButton(content, viewRow)
                    }
                }
            })
    }

    /**
     * When the user is not authenticated this does nothing, with no login prompt.
     */
    override fun removeUserAction(content: MediaItem, viewRow: View) {
        if (session?.clientConfig?.isAuthenticated == true) {
            session?.session
                ?.removeFromMyList(content)
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeOn(Schedulers.io())
                ?.subscribe(object : Observer<MediaItem> {
                    // The button was disabled on tap; redrawing it enables it again, whatever the answer.
                    override fun onCompleted() { springboardView?.toggleActionAddRemoveButton(content, viewRow) }
                    override fun onError(e: Throwable?) {
                        springboardView?.apply { toast(navigator?.resources?.getString(
                                AppResources.StringIds.user_action_remove_error) ?: "") }
                        springboardView?.toggleActionAddRemoveButton(content, viewRow)
                    }

                    // The result is compared on favorite and broadcast as userAction, like
                    // addUserAction.
                    override fun onNext(resultMedia: MediaItem) {
                        if (content.favorite != resultMedia.favorite) {
                            content.favorite = resultMedia.favorite
                            EventBus.post(
                                MediaItemRef(
                                    content.category.id,
                                    content.id,
                                    userAction = content.favorite
                                )
                            )
                            springboardView?.toggleActionAddRemoveButton(content, viewRow)
                        }
                    }
                })
        }
    }

    /**
     * True only when the client config exists and reports authenticated; a null session counts as
     * logged out.
     */
    override fun isAuthenticated() = (session?.clientConfig?.isAuthenticated == true)

    fun releaseSpringboard() {
        springboardView?.disableDescriptionExpand()
    }

    fun hideMoreContent() = releaseSpringboard()

    /**
     * The download is removed by the same cacheKey used for queueing and bus events, then the
     * row's download button is restored.
     */
    override fun onDeleteDownload(content: MediaItem, viewRow: View) {
        accessChecker.removeDownload(content.cacheKey)
        springboardView?.toggleMediaDownloadButton(content, viewRow, true)
    }

    /**
     * Dismissing removes the overlay from the container saved in show() and cancels download
     * subscriptions.
     */
    override fun onDismissScreenOverlay() = hide(container)

    override fun onDownloadSelected(content: MediaItem, viewRow: View) {
        // A separate downloader instance is built just for the permission check; queueing later
        // goes through accessChecker.
        val offlineDownloader = OfflineDownloader(session?.applicationContext!!)
        if (offlineDownloader.canDownload(session?.clientConfig)) {
            // A usable URL goes straight to the queue; otherwise the playback stream is fetched
            // first to fill in the URL and format.
            if (URLUtil.isValidUrl(content.videoInfo.url)) {
                verifyAndRetry(content, viewRow)
            } else {
                session?.session?.getPlaybackStream(content)
                        ?.observeOn(AndroidSchedulers.mainThread())
                        ?.subscribeOn(Schedulers.io())
                        ?.subscribe(object : Observer<VideoInfo> {
                            override fun onCompleted() {
                                // The URL is checked again after the fetch because onNext may not
                                // have delivered a valid one.
                                if (URLUtil.isValidUrl(content.videoInfo.url)) {
                                    verifyAndRetry(content, viewRow)
                                } else {
                                    // When the fetch gives no usable URL the row is put into the
                                    // Done state, which restores the button and shows the broken
                                    // link icon.
                                    updateDownloadStatus(content, viewRow, DownloadState.Done)
                                }
                            }

                            // A failed fetch is logged and the download button is restored.
                            override fun onError(e: Throwable?) {
                                e?.printStackTrace()
                                springboardView?.toggleMediaDownloadButton(content, viewRow, true)
                            }
                            override fun onNext(videoInfo: VideoInfo) {
                                content.videoInfo.url = videoInfo.url
                                content.videoInfo.format = videoInfo.format
                            }
                        })
            }
        } else {
            // Without download rights, a logged-in user is sent to the store purchase screen for
            // the device type (Amazon on Fire OS, Google Play otherwise) and anyone else to login.
            if (session?.clientConfig?.isAuthenticated == true) {
                screenHost?.goTo(
                    if (DeviceInfo.isFireOs(session)) PurchaseAmazonStoreSubscriptionsScreen()
                    else PurchaseGooglePlaySubscriptionsScreen()
                )
            } else {
                screenHost?.let { LoginNavigation.showLogin(null, 1, null, it) }
            }
        }
    }

    /**
     * Queues the item and, on success, starts listening for its progress events on the bus.
     */
    private fun verifyAndRetry(content: MediaItem, viewRow: View) {
        // Only an explicit true counts as success; false or null restores the download button.
        accessChecker.addToQueue(content) { _, success ->
            if (success == true) {
                subscribeToDownloadEvents(content, viewRow)
            } else {
                // The button is reset through runOnUiThread because it touches a view from the
                // queue callback.
                navigator?.runOnUiThread { springboardView?.toggleMediaDownloadButton(content, viewRow, true) }
            }
        }
    }

    /**
     * Each call replaces any earlier handler for the same download; hide() removes them all.
     */
    fun subscribeToDownloadEvents(content: MediaItem, viewRow: View) {
        // Unsubscribing the earlier entry first keeps at most one live handler per cacheKey, so
        // progress is not applied twice.
        downloadSubscriptions.remove(content.cacheKey)?.unsubscribe()
        downloadSubscriptions[content.cacheKey] = EventBus.observe(SeriesSlot::class.java)
            .subscribe(DownloadEventHandler(content, viewRow))
    }

    /**
     * Does nothing when downloads are disabled in config; any exception while finding or updating
     * views is caught and ignored, leaving the row unchanged.
     */
    fun updateDownloadStatus(content: MediaItem, viewRow: View, mediaState: DownloadState) {
        try {
            if (getDownloadsConfig().isEnabled) {
                when(mediaState) {
                    is DownloadState.Progress -> {
                        // While progress is shown, the other download icon is hidden so the two do
                        // not overlap.
                        viewRow.findViewById<ImageView>(AppResources.ViewIds.unexpected_time_download).visibility = View.GONE
                        val progressBar = viewRow.findViewById<ProgressBar>(
                            AppResources.ViewIds.circularProgressBar
                        )
                        progressBar.progress = mediaState.percent

                        // The label is the percent with a sign appended, for example 42 gives
                        // "42%".
                        val progressText = mediaState.percent.toString() + "%"
                        viewRow.findViewById<TextView>(AppResources.ViewIds.circularProgressBarText).text = progressText
                        // At 100 or more the download button is switched to its finished form with
                        // false.
                        if (mediaState.percent >= 100) {
                            toggleMediaDownloadButton(content, viewRow, false)
                        }
                    }
                    is DownloadState.Idle,
                    DownloadState.Done -> {
                        // Both Idle and Done restore the button with true; only Done also swaps in
                        // the broken link icon.
                        toggleMediaDownloadButton(content, viewRow, true)
                        if (mediaState is DownloadState.Done) {
                            viewRow.findViewById<ImageView>(AppResources.ViewIds.download_media_button_icon)
                                .apply { setImageResource(AppResources.drawable.broken_link_icon) }
                        }
                    }
                }
            }
        } catch (exception: Throwable) { }
    }

    /**
     * Cell taps are passed straight to the download controller with the tapped content.
     */
    override fun onMediaItemCellClicked(content: MediaItem, row: Int) = downloadController.onContentSelected(content)

    override fun showCancelDownloadDialog(content: MediaItem, viewRow: View) {
        springboardView?.onCancelDownload(content, viewRow)
    }

    /**
     * The old overlay is removed and a new one for the given content takes its place in the same
     * container, bound to the controller just as in show().
     */
    override fun onReplaceContentOverlay(content: MediaItem) {
        container?.removeView(springboardView)
        movie = content
        springboardView = MovieOverlay(container?.context, movie, this)
        springboardView?.let { downloadController.bindView(it, movie) }
        container?.addView(springboardView)
    }

    /**
     * Nothing is shown when there is no activity; dismissing the dialog clears the error only if
     * the current screen is a MovieSpringboardScreen.
     */
    fun showContentLockedDialog() {
        if (navigator != null) {
            navigator.showDialog(buildContentError(navigator)
                    .withTitle(navigator.resources.getString(AppResources.StringIds.content_locked_title))
                    .withMessage(navigator.resources.getString(AppResources.StringIds.content_locked_msg))
                    .withPositiveButtonText(navigator.resources.getString(AppResources.StringIds.error_ok))
                    .withDismissAction {
                        (screenHost?.currentScreen() as? MovieSpringboardScreen)?.dismissErrorDialog()
                    })
        }
    }

    /**
     * The callback gets true for the resume button and false for the cancel button; with no
     * activity no dialog appears and the callback is never called.
     */
    fun showResumeDialog(callback: (isResumed: Boolean) -> Unit) {
        if (navigator != null) {
            navigator.showDialog(buildResumeDialog(navigator)
                    .withPositiveButtonText(session?.resources?.getString(AppResources.StringIds.resume_confirm))
                    .withPositiveButtonAction { callback(true) }
                    .withNegativeButtonText(session?.resources?.getString(AppResources.StringIds.resume_cancel))
                    .withNegativeButtonAction { callback(false) })
        }
    }

    /**
     * When the config's paywallBridge flag is set, the paywall screen opens; otherwise the user is
     * sent to login.
     */
    fun showPaywall() {
        if (getItemsConfig().paywallBridge) {
            screenHost?.goTo(PaywallScreen())
        } else {
            screenHost?.let { LoginNavigation.showLogin(null, 1, null, it) }
        }
    }

    /**
     * The tracked path is built from the title, so a movie titled Heat reports /Heat/play before
     * the player opens at startPosition, 0 by default.
     */
    fun navigateToPlayer(content: MediaItem, startPosition: Long = 0) {
        FliAnalytics.reportAdapter.setPath("/${content.title}/play").track()
        screenHost?.playerNavigator()?.show(VideoScreen(content, startPosition))
    }

    /**
     * Receives every SeriesSlot event posted on the bus and keeps only those for its own item.
     */
    private inner class DownloadEventHandler(private val content: MediaItem, private val viewRow: View)
        : Action1<SeriesSlot> {
        override fun call(bus: SeriesSlot) {
            // Events whose slug differs from this item's cacheKey are ignored; a match turns
            // position into a Progress state on the UI thread, for example position 60 shows 60%
            // in the row.
            if (bus.slug == content.cacheKey) {
                navigator?.runOnUiThread { updateDownloadStatus(content, viewRow, DownloadState.Progress(bus.position)) }
            }
        }
    }
}
