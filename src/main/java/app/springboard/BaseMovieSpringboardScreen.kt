/*
 * Backs a movie detail screen: it builds the view, reports analytics, and turns taps into
 * repository calls for favorites, the user's list, downloads and purchases. Each repository call
 * runs on the io scheduler and reports back on the main thread, where the item's flag is updated,
 * a MediaItemRef is posted on EventBus and an open redraw hook is called, which subclasses fill
 * in. The lazy interactor picked from fromScreen is shared by both presenters, so its first access
 * fixes the choice. Download progress arrives as SeriesSlot events on EventBus, filtered by cache
 * key and redrawn on the UI thread. createView must run before onSubscribe, which attaches the
 * presenter to the created view.
 */
package app.springboard

import android.content.Context
import android.util.Log
import android.view.View
import app.analytics.FliAnalytics
import app.analytics.event.ContentLoadEvent
import app.ads.util.toast
import app.base.AppResources
import app.base.EventBus
import app.common.DeviceInfo
import app.config.getItemsConfig
import app.logging.logPrint
import app.movie.springboard.presenter.MoreContentRowPresenter
import app.movie.springboard.presenter.MovieSpringboardPresenter
import app.offline.download.DownloadState
import app.offline.download.OfflineDownloader
import app.offline.download.SeriesSlot
import app.springboard.presenter.ContentPresenter
import app.springboard.presenter.ContentSpringboardPresenter
import app.springboard.presenter.DetailSpringboardPresenter
import app.springboard.presenter.SeriesSpringboardPresenter
import app.ui.base.ScreenBase
import app.ui.dialogs.displayDialog
import app.ui.dialogs.authenticator
import app.ui.dialogs.baseActivity
import app.ui.dialogs.baseApplication
import app.ui.dialogs.contentRepository
import app.ui.mvp.base.notifyBoundValue
import app.ui.overlay.createDialog
import app.video.model.MediaItemRef
import app.video.model.ContentItem2 as PlaybackDetails
import app.video.model.Show as Series
import app.video.model.VideoInfo as StreamInfo
import app.video.screen.VideoScreen
import navigation.login.LoginNavigation
import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers
import tv.floatleft.flicore.ui.devicelinking.DeviceLinkingScreen
import tv.floatleft.flicore.ui.iap.paywall.PaywallScreen
import tv.floatleft.flicore.ui.iap.purchase.amazon.PurchaseAmazonStoreSubscriptionsScreen
import tv.floatleft.flicore.ui.iap.purchase.google.PurchaseGooglePlaySubscriptionsScreen

/**
 * content is a var because onResume swaps in a refreshed item; fromScreen is read only when the
 * interactor is first built.
 */
abstract class BaseMovieSpringboardScreen(var content: PlaybackDetails, val fromScreen: String): ScreenBase<MovieSpringboardView>() {

    /**
     * Built on first access with the content current at that moment; a later replacement of
     * content in onResume does not reach this presenter.
     */
    val moreContentRowPresenter: MoreContentRowPresenter by lazy {
        MoreContentRowPresenter(activity, movieSpringboardInteractor, content)
    }

    var menuParamsCore = MenuParamsCore()
    /**
     * Set by login() so the next onResume knows to refresh; cleared by onResume when the user is
     * still signed out.
     */
    protected var loginLaunched = false

    /**
     * Chosen once, on first access; both presenters receive this same instance.
     */
    val movieSpringboardInteractor by lazy {
        getSpringboardInteractorForScreen()
    }


    /**
     * with returns the block's last expression, this, so the lazy value is the presenter itself
     * after account is set from the client config, or null when there is no baseApplication.
     */
    val movieContentPresenter by lazy {
        with(MovieSpringboardPresenter(
                activity,
                movieSpringboardInteractor,
                content,
                baseApplication?.socialRepository
        )) {
            account = baseApplication?.clientConfig
            this
        }
    }

    /**
     * Uses the application context rather than the activity.
     */
    private val mediaDownloader by lazy {
        OfflineDownloader(activity.applicationContext)
    }


    private fun getSpringboardInteractorForScreen(): ContentPresenter {
        // Both lookups use !!, so the first read of movieSpringboardInteractor throws if the event
        // tracker or repository is missing. "GridScreen" gets the content presenter,
        // "SearchScreen" the series one, and any other name the detail one.
        val analytics = baseApplication?.eventTracker!!
        val contentRepository = contentRepository!!
        return when (fromScreen) {
            "GridScreen" -> ContentSpringboardPresenter(analytics, contentRepository)
            "SearchScreen" -> SeriesSpringboardPresenter(analytics, contentRepository)
            else -> DetailSpringboardPresenter(analytics, contentRepository)
        }
    }


    override fun createView(context: Context?): MovieSpringboardView {
        // The path is kept when it already contains "All"; otherwise, for category "Drama" and
        // title "Film", the title becomes "Movies - Drama - Film" and the path
        // "/Drama/Movies/Film".
        if (!FliAnalytics.reportAdapter.path.contains("All")) {
            FliAnalytics.reportAdapter
                    .setTitle("Movies - ${content.category.title} - ${content.title}")
                    .setPath("/${content.category.title}/Movies/${content.title}")
        }

        // track content load event
        FliAnalytics.track(ContentLoadEvent(
                withError = false,
                category = content.category.title,
                title = content.title,
                position = (content.category.indexOfItem(content)?.plus(1)) ?: 1))

        // The position tracked above is one-based: an item at index 0 reports 1, and an item
        // indexOfItem cannot find also reports 1. context must be non-null here.
        return MovieSpringboardView(context!!, content)
    }

    override fun onSubscribe(context: Context?): Unit {
        super.onSubscribe(context)
        baseActivity?.setTitle(content.category.title)
        // The presenter is bound to the screen before it is attached; view!! relies on createView
        // having run first.
        notifyBoundValue(this, movieContentPresenter)
        movieContentPresenter.attachView(view!!.movieContentView)
    }


    fun expandMovieDescription() {
        movieContentPresenter.view?.showLoadingIndicator()
    }

    open fun dismissErrorDialog() {
    }

    open fun playVideo(content: PlaybackDetails, startPos: Long = 0) {
        FliAnalytics.reportAdapter.mediaItem = content
        // Sets the path to "/category/title/play" and tracks it; onResume strips the play segment
        // again when the user comes back from VideoScreen. startPos defaults to 0.
        FliAnalytics.reportAdapter.setPath("/${content.category.title}/${content.title}").appendPath("/play").track()
        navigator?.goTo(VideoScreen(content, startPos))
    }

    fun playMoreContent(content: PlaybackDetails) {
        movieContentPresenter.playContent(content)
    }

    fun addFavorite(selectedMediaItem: PlaybackDetails, viewItem: View) {
        val authenticator = authenticator
        // Signed-out users are sent to login instead, and neither the item nor the view is
        // touched.
        if (authenticator != null && authenticator.isAuthenticated) {
            contentRepository?.also {
                // subscribeOn moves the repository work to the io scheduler and observeOn delivers
                // the callbacks below on the main thread, where views may be changed. If the
                // repository returns null, the ?. chain skips the subscription and nothing
                // happens.
                it.addToFavorites(selectedMediaItem)
                        ?.observeOn(AndroidSchedulers.mainThread())
                        ?.subscribeOn(Schedulers.io())
                        ?.subscribe(object : Observer<Boolean> {
                            override fun onCompleted() {
                                // The button was disabled on tap; redrawing it enables it again, whatever the answer.
                                toggleFavoriteButton(selectedMediaItem, viewItem)
                            }

                            override fun onError(e: Throwable?) {
                                val errorMsg = activity?.resources?.getString(AppResources.StringIds.add_favorite_error) ?: ""
                                view.toast(errorMsg)
                                toggleFavoriteButton(selectedMediaItem, viewItem)
                            }

                            override fun onNext(t: Boolean) {
                                val newFavoriteValue = t
                                // The repository's answer is stored in live; only a real change is
                                // posted on EventBus with the category id and item id, and only
                                // then is the button redrawn from onNext.
                                if (newFavoriteValue != selectedMediaItem.live) {
                                    selectedMediaItem.live = newFavoriteValue
                                   EventBus.post(MediaItemRef(selectedMediaItem.category.id, selectedMediaItem.id, newFavoriteValue))
                                    toggleFavoriteButton(selectedMediaItem, viewItem)
                                }
                            }

                        })
            }
        } else {
            navigator?.let { LoginNavigation.showLogin(null, 1, null, it) }
        }
    }

    /**
     * Mirrors addFavorite's callbacks with the remove call and its own error text.
     */
    fun removeFavorite(selectedMediaItem: PlaybackDetails, viewItem: View) {
        contentRepository?.also {
            it.removeFromFavorites(selectedMediaItem)
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribeOn(Schedulers.io())
                    ?.subscribe(object : Observer<Boolean> {
                        override fun onCompleted() {
                            // The button was disabled on tap; redrawing it enables it again, whatever the answer.
                            toggleFavoriteButton(selectedMediaItem, viewItem)
                        }

                        override fun onError(e: Throwable?) {
                            val errorMsg = activity?.resources?.getString(AppResources.StringIds.remove_favorites_error) ?: ""
                            view.toast(errorMsg)
                            toggleFavoriteButton(selectedMediaItem, viewItem)
                        }

                        override fun onNext(t: Boolean) {
                            val newFavValue = t
                            if (newFavValue != selectedMediaItem.live) {
                                selectedMediaItem.live = newFavValue
                                EventBus.post(MediaItemRef(selectedMediaItem.category.id, selectedMediaItem.id, newFavValue))
                                toggleFavoriteButton(selectedMediaItem, viewItem)
                            }
                        }
                    })
        }
    }

    /**
     * The repository answers with an updated item, and its favorite flag is copied onto
     * selectedMediaItem.
     */
    fun addUserAction(selectedMediaItem: PlaybackDetails, viewItem: View) {
        val authenticator = authenticator
        if (authenticator != null && authenticator.isAuthenticated) {
            contentRepository?.also {
                it.addToMyList(selectedMediaItem)
                        ?.observeOn(AndroidSchedulers.mainThread())
                        ?.subscribeOn(Schedulers.io())
                        ?.subscribe(object : Observer<PlaybackDetails> {
                            override fun onCompleted() {
                                // The button was disabled on tap; redrawing it enables it again, whatever the answer.
                                toggleActionAddRemoveButton(selectedMediaItem, viewItem)
                            }

                            override fun onError(e: Throwable?) {
                                // The error toast is shown only while a view exists, but the
                                // button is redrawn either way.
                                if (view != null) {
                                    val errorMsg = activity?.resources?.getString(AppResources.StringIds.user_action_add_error)
                                            ?: ""
                                    view!!.toast(errorMsg)
                                }
                                toggleActionAddRemoveButton(selectedMediaItem, viewItem)
                            }

                            override fun onNext(t: PlaybackDetails) {
                                val newMediaItem = t
                                if (selectedMediaItem.favorite != newMediaItem.favorite) {
                                    selectedMediaItem.favorite = newMediaItem.favorite
                                    // Passes the flag as userAction, while the favorite handlers
                                    // pass it positionally.
                                    EventBus.post(MediaItemRef(selectedMediaItem.category.id, selectedMediaItem.id, userAction = selectedMediaItem.favorite))
                                    toggleActionAddRemoveButton(selectedMediaItem, viewItem)
                                }
                            }

                        })
            }
        } else {
            navigator?.let { LoginNavigation.showLogin(null, 1, null, it) }
        }
    }

    /**
     * Mirrors addUserAction with removeFromMyList; when the user is signed out it does nothing.
     */
    fun removeUserAction(selectedMediaItem: PlaybackDetails, viewItem: View) {
        val authenticator = authenticator
        if (authenticator != null && authenticator.isAuthenticated) {
            contentRepository?.also {
                it.removeFromMyList(selectedMediaItem)
                        ?.observeOn(AndroidSchedulers.mainThread())
                        ?.subscribeOn(Schedulers.io())
                        ?.subscribe(object : Observer<PlaybackDetails> {
                            override fun onCompleted() {
                                // The button was disabled on tap; redrawing it enables it again, whatever the answer.
                                toggleActionAddRemoveButton(selectedMediaItem, viewItem)
                            }

                            override fun onError(e: Throwable?) {
                                if (view != null) {
                                    val errorMsg = activity?.resources?.getString(AppResources.StringIds.user_action_remove_error)
                                            ?: ""
                                    view!!.toast(errorMsg)
                                }
                                toggleActionAddRemoveButton(selectedMediaItem, viewItem)
                            }

                            override fun onNext(t: PlaybackDetails) {
                                val newMediaItem = t
                                if (selectedMediaItem.favorite != newMediaItem.favorite) {
                                    selectedMediaItem.favorite = newMediaItem.favorite
                                    EventBus.post(MediaItemRef(selectedMediaItem.category.id, selectedMediaItem.id, userAction = selectedMediaItem.favorite))
                                    toggleActionAddRemoveButton(selectedMediaItem, viewItem)
                                }
                            }

                        })
            }
        }
    }

    fun goToIap(context: Context?) {
        // Picks the store purchase screen by DeviceInfo.isFireOs; context and navigator must be
        // non-null or this throws.
        if (DeviceInfo.isFireOs(context!!)) {
            navigator!!.goTo(PurchaseAmazonStoreSubscriptionsScreen())
        } else {
            navigator!!.goTo(PurchaseGooglePlaySubscriptionsScreen())
        }
    }

    private fun startDownloadMediaSelected(selectedMediaItem: PlaybackDetails, viewRow: View) {
        // Only status true counts as queued; false or null puts the bar in Done on the UI thread.
        mediaDownloader.addToQueue(selectedMediaItem) { error, status ->
            if (status == true) {
                // Progress listening begins only after the queue accepts the item.
                listenDownloadMedia(selectedMediaItem, viewRow)
            } else {
                baseActivity?.runOnUiThread {
                    updateDownloadProgressBar(selectedMediaItem, viewRow, DownloadState.Done)
                }
            }
        }
    }

    fun onDownloadSelected(selectedMediaItem: PlaybackDetails, viewItem: View) {
        // A valid URL already on the item goes straight to the queue; otherwise the stream is
        // fetched first.
        if (android.webkit.URLUtil.isValidUrl(selectedMediaItem.videoInfo.url)) {
            startDownloadMediaSelected(selectedMediaItem, viewItem)
        } else {
            contentRepository?.also {
                it.getPlaybackStream(selectedMediaItem)
                        ?.observeOn(AndroidSchedulers.mainThread())
                        ?.subscribeOn(Schedulers.io())
                        ?.subscribe(object : Observer<StreamInfo> {
                            override fun onCompleted() {
                                // onNext has written the fetched url by now, so this re-check
                                // chooses between queueing and Done; a stream that emits nothing
                                // leaves the url invalid and ends in Done.
                                if (android.webkit.URLUtil.isValidUrl(selectedMediaItem.videoInfo.url)) {
                                    startDownloadMediaSelected(selectedMediaItem, viewItem)
                                } else {
                                    updateDownloadProgressBar(selectedMediaItem, viewItem, DownloadState.Done)
                                }
                            }

                            override fun onError(e: Throwable?) {
                                e?.printStackTrace()
                                updateDownloadProgressBar(selectedMediaItem, viewItem, DownloadState.Done)
                            }

                            override fun onNext(t: StreamInfo) {
                                val mediaFormatInfo = t
                                // Copies url and format into the item's own videoInfo, so the
                                // re-check and the queue see them.
                                selectedMediaItem.videoInfo.url = mediaFormatInfo.url
                                selectedMediaItem.videoInfo.format = mediaFormatInfo.format
                            }
                        })
            }
        }
    }

    fun onCancelDownload(selectedMediaItem: PlaybackDetails, viewItem: View) {
        val title = activity?.resources?.getString(AppResources.StringIds.cancel_download_dialog_title)
        val message = activity?.resources?.getString(AppResources.StringIds.cancel_download_dialog_msg)

        // The download is removed only when the positive button is pressed; dismissing the dialog
        // keeps it.
        val dialog = createDialog(activity)
                .withTitle(title)
                .withMessage(message)
                .withPositiveButtonAction {
                    onDeleteDownload(selectedMediaItem, viewItem)
                }
        this.displayDialog(dialog)
    }

    fun onDeleteDownload(selectedMediaItem: PlaybackDetails, viewItem: View) {
        mediaDownloader.removeDownload(selectedMediaItem.cacheKey)
        // Removal goes by cacheKey, the same key the progress filter matches; the button hook is
        // then called with hide set to true.
        toggleMediaDownloadButton(selectedMediaItem, viewItem, true)
    }

    /**
     * Carries one slot to the UI thread; its position becomes the Progress state.
     */
    protected inner class DownloadProgressRunnable(private val selectedMediaItem: PlaybackDetails, private val viewRow: View, private val slot: SeriesSlot) : Runnable {
        override fun run() {
            updateDownloadProgressBar(selectedMediaItem, viewRow, DownloadState.Progress(slot.position))
        }
    }

    // Forwards download events of the selected item to the progress bar on the UI thread
    protected inner class DownloadMediaCallback(private val selectedMediaItem: PlaybackDetails, private val viewRow: View) : Action1<SeriesSlot> {
        override fun call(slot: SeriesSlot) {
            // Slots for other items are ignored: only a slug equal to this item's cacheKey reaches
            // the bar.
            if (slot.slug == selectedMediaItem.cacheKey) {
                baseActivity?.runOnUiThread(DownloadProgressRunnable(selectedMediaItem, viewRow, slot))
            }
        }
    }

    fun listenDownloadMedia(selectedMediaItem: PlaybackDetails, viewRow: View) {
        // Each call adds another subscriber to the bus, released when the screen hides.
        autoUnsubscribe(EventBus.observe(SeriesSlot::class.java).subscribe(DownloadMediaCallback(selectedMediaItem, viewRow)))
    }

    /**
     * Both overloads do nothing here; subclasses decide where a selected Series or item leads.
     */
    open fun goToSelectedMoreContentSpringboard(content: Series) {}

    open fun goToSelectedMoreContentSpringboard(content: PlaybackDetails) {}

    open fun login() {
        loginLaunched = true
        // Paywall takes precedence over device linking, which takes precedence over the plain
        // login screen; both flags are read from getItemsConfig on each call.
        if (getItemsConfig().paywallBridge) {
            navigator?.goTo(PaywallScreen())
        } else if (getItemsConfig().deviceLinking) {
            navigator?.goTo(DeviceLinkingScreen())
        } else {
            navigator?.let { LoginNavigation.showLogin(null, 1, null, it) }
        }
    }

    /**
     * Redraw hooks for subclasses; the base versions do nothing, so without overrides the
     * repository and download callbacks change state but nothing on screen.
     */
    open fun toggleActionAddRemoveButton(selectedMediaItem: PlaybackDetails, viewItem: View) {

    }

    open fun toggleFavoriteButton(selectedMediaItem: PlaybackDetails, viewItem: View) {

    }

    open fun toggleMediaDownloadButton(selectedMediaItem: PlaybackDetails, viewItem: View, hide: Boolean) {

    }

    open fun updateDownloadProgressBar(selectedMediaItem: PlaybackDetails, viewItem: View, downloadStatus: DownloadState) {

    }

    open fun initialMachineState() {

    }

    override fun onResume(context: Context?) {
        super.onResume(context)

        // Coming back from VideoScreen leaves the play segment added by playVideo at the end of
        // the path; dropping it restores this screen's path before tracking.
        if (FliAnalytics.reportAdapter.getLastPathSegment().startsWith("play")) {
            FliAnalytics.reportAdapter.truncatePath()

        }

        // mediaItem is set only for this track call and cleared right after, so later tracks are
        // not tied to this movie.
        FliAnalytics.reportAdapter.mediaItem = content
        FliAnalytics.reportAdapter.track()
        FliAnalytics.reportAdapter.mediaItem = null
        // On TV the back button shows unless the navigator is at its root; on other devices it is
        // left as it was.
        if (DeviceInfo.isTv(context!!)) {
            if (!navigator!!.atRoot()) {
                baseActivity?.showBackButton()
            } else {
                baseActivity?.hideBackButton()
            }
        }

        // refresh movie content when user returns to the view and login was initiated
        if (loginLaunched && authenticator?.isAuthenticated == true) {
            // Runs on a resume after login() once the user is signed in; loginLaunched stays true
            // then, so each later resume refreshes again. A resume while still signed out clears
            // the flag instead.
            movieSpringboardInteractor.refreshContent(content) { err, result ->
                if (err != null) {
                    // An error is logged under TAG; a result in the same callback is still
                    // applied.
                    err.message?.let { logPrint(it, TAG, Log.ERROR) }
                }
                result?.let {
                    // The refreshed item replaces content, so later analytics and playback use it,
                    // and the presenter is told to show it.
                    content = it
                    movieContentPresenter.selectContent(it)
                }
            }
        } else {
            loginLaunched = false
        }
    }

    /**
     * Defaults are false and null; menuParamsCore starts with them.
     */
    data class MenuParamsCore(val goToVideoPlayer: Boolean = false,
                              val moreContentLayout: String? = null)

    companion object {
        const val TAG = "BaseMovieSpringboardScreen"
    }
}
