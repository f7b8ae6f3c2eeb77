/*
 * Drives a movie detail screen: attaching a view shows the item, loads the full media item and its
 * metadata through the ContentPresenter, and may set a background image. Playback starts in
 * playContent, which fetches a resume position and then checks sign-in and lock state. Only after
 * those checks pass does it ask the screen to play or offer a resume or restart choice. The
 * report, refresh, like and dislike actions each open login when the user is not authenticated and
 * show a network error when there is no activity or connection; otherwise they call the
 * GuideRepository and deliver results on the main thread. Every screen call goes through binding,
 * so nothing reaches the screen until attach has supplied one.
 */
package app.movie.springboard.presenter

import android.content.Context
import android.view.View
import android.widget.Toast
import app.R
import app.analytics.FliAnalytics
import app.analytics.event.PlaybackEvent
import q.a.b.auth.AuthService
import app.common.DeviceInfo
import app.config.getMediaItemTemplateConfig
import app.data.GuideRepository
import app.ui.dialogs.displayDialog
import app.ui.dialogs.showNetworkError
import app.ui.dialogs.authenticator
import app.ui.dialogs.baseActivity
import app.ui.dialogs.baseApplication
import app.ui.dialogs.showResumePlaybackDialog
import app.ui.mvp.base.BasePresenter
import app.ui.mvp.base.Binder
import app.springboard.BaseMovieSpringboardScreen
import app.springboard.presenter.ContentPresenter
import app.series.springboard.SpringboardDetailsView
import q.a.b.r.config.BackgroundStyles.BackgroundStyle
import app.ui.overlay.buildContentError
import app.video.model.ContentItem2
import navigation.login.LoginNavigation
import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import tv.floatleft.flicore.ui.springboard.movie.MovieSpringboardScreen

class MovieSpringboardPresenter(ctx: Context,
                                private val movieSpringboardInteractor: ContentPresenter,
                                private var content: ContentItem2,
                                private val service: GuideRepository? = null
) : BasePresenter<SpringboardDetailsView, SpringboardActionListener>(ctx),
    SpringboardActionListener, Binder<BaseMovieSpringboardScreen> {

    /**
     * Set at the start of playContent. The private playback helpers read it, and they are reached
     * only from that method's callback, after it is set.
     */
    private lateinit var selectedContent: ContentItem2
    var account: AuthService? = null
    /**
     * Supplied by attach and returned by binding. While it is null, every binding?. call in this
     * class does nothing.
     */
    private var screen: BaseMovieSpringboardScreen? = null
    /**
     * Holds the position from the latest accepted fetchResumePosition callback, or 0 when none
     * came back. Any value above 0 makes resumeOrStartPlayback show the resume dialog.
     */
    private var resumePosition: Long = 0

    /**
     * Plays whatever content holds now, which may already be the item that loadMediaItem returned.
     */
    override fun onLoadComplete() {
        playContent(content)
    }

    override val binding: BaseMovieSpringboardScreen?
        get() = screen

    override fun toggleFavoriteButton(content: ContentItem2, viewItem: View) {
        binding?.toggleFavoriteButton(content, viewItem)
    }

    override fun toggleActionAddRemoveButton(content: ContentItem2, viewItem: View) {
        binding?.toggleActionAddRemoveButton(content, viewItem)
    }

    override fun toggleMediaDownloadButton(
        content: ContentItem2,
        viewItem: View,
        downloaded: Boolean
    ) {
        binding?.toggleMediaDownloadButton(content, viewItem, downloaded)
    }

    override fun onDownloadRequested(content: ContentItem2, viewItem: View) {
        binding?.listenDownloadMedia(content, viewItem)
    }

    /**
     * The loadMediaItem callback swaps in the loaded item when one arrives and then shows resume
     * state for content; a null result leaves the item passed in. The metadata update runs
     * separately and is skipped on null.
     */
    override fun onViewAttached(view: SpringboardDetailsView) {
        super.onViewAttached(view)
        view.showContent(content)
        movieSpringboardInteractor.loadMediaItem(content) { _, data ->
            data?.let { this.content = it }
            view.showResumeContent(this.content)
        }
        movieSpringboardInteractor.loadMetadata {
            _,
            data ->
            data?.let {
                view.updateData(it) }
        }

        // This reads content when the line runs, so the background comes from the loaded item only
        // if loadMediaItem's callback has already fired.
        if (getMediaItemTemplateConfig().template == BackgroundStyle.Background) {

            this.binding?.let { screen ->
                screen.baseActivity?.let {
                    it.loadBackgroundImage(content.springboardBackground)
                }
            }
        }

    }

    /**
     * Passing null detaches the screen, after which play, dialog and navigation requests are
     * silently dropped.
     */
    override fun attach(screen: BaseMovieSpringboardScreen?) {
        this.screen = screen
    }

    fun playContent(content: ContentItem2) {
        // The callback reads selectedContent, not its parameter. If playContent is called again
        // before an earlier fetch returns, that earlier callback does nothing.
        selectedContent = content

        // A null position becomes 0, so playback starts from the beginning without a dialog.
        movieSpringboardInteractor.fetchResumePosition(content) { _, data ->
            if (content !== selectedContent) return@fetchResumePosition
            resumePosition = data ?: 0L

            // Content that does not need auth skips both the login check and the lock check.
            if (!selectedContent.videoInfo.requiresAuth) {
                resumeOrStartPlayback()
                return@fetchResumePosition
            }
            val auth = binding?.authenticator
            // A missing authenticator counts the same as a signed-out user, because only an
            // explicit true passes.
            if (auth?.isAuthenticated != true) {
                binding?.login()
                return@fetchResumePosition
            }

            // Locked content shows an error dialog and never plays. Dismissing the dialog closes
            // it through the current screen, and only when that screen is a
            // MovieSpringboardScreen.
            if (selectedContent.locked) {
                binding?.let {
                    it.displayDialog(buildContentError(binding?.getActivity())
                        .withTitle(binding?.getActivity()?.resources?.getString( R.string.content_locked_title))
                        .withMessage(binding?.getActivity()?.resources?.getString( R.string.content_locked_msg))
                        .withPositiveButtonText(binding?.getActivity()?.resources?.getString( R.string.error_ok))
                        .withDismissAction {
                            binding?.navigator?.currentScreen().let { currentScreen ->
                                val screen = currentScreen as? MovieSpringboardScreen
                                screen?.dismissErrorDialog()
                            }
                        })
                }

                return@fetchResumePosition
            }

            resumeOrStartPlayback()
        }

    }

    /**
     * Replaces the item without playing it. Later reports, likes and subscriptions act on it.
     */
    fun selectContent(item: ContentItem2) {
        content = item
    }


    /**
     * This reads the client config flag, which is a different source from the authenticator that
     * playContent checks. It returns false when the screen, application or config is missing.
     */
    override fun isAuthenticated(): Boolean {
        return binding?.baseApplication?.clientConfig?.isAuthenticated ?: false
    }

    /**
     * Falls back to the parent item. When there is none, nothing plays.
     */
    override fun onLoginCancelled() {
        val goBackContent: ContentItem2 = content.parentItem ?: return
        playContent(goBackContent)
    }

    /**
     * Falls back to the item's group, and does nothing when the group is null.
     */
    override fun onSessionExpired() {
        playContent(content.group ?: return)
    }

    /**
     * Sends a content report with the given reason and toasts on success or failure. With no
     * GuideRepository the call chain short-circuits and no toast appears.
     */
    override fun showMessage(reason: String) {
        if (isAuthenticated()) {

            val baseActivity = binding?.baseActivity
            if (baseActivity == null || !DeviceInfo.isNetworkConnected(baseActivity)) {
                binding?.let {
                    it.showNetworkError()
                }
            } else {
                val message = service?.reportContent(this.content, reason)
                message?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribeOn(Schedulers.io())?.subscribe(object : Observer<ContentItem2> {
                        override fun onCompleted() {
                            Toast.makeText(context,
                                "Report Sent. Thank you.",
                                Toast.LENGTH_SHORT).show()
                        }

                        override fun onError(e: Throwable?) {
                            Toast.makeText(context,
                                "Error when sending report. Please try again.",
                                Toast.LENGTH_SHORT).show()
                        }

                        override fun onNext(t: ContentItem2?) {
                            //do nothing
                        }
                    })
            }
        } else {
            binding?.navigator?.let {
                LoginNavigation.showLogin(null, 1, null, it)
            }
        }
    }

    override fun onCancelDownloadRequested(content: ContentItem2, viewItem: View) {
        binding?.onCancelDownload(content, viewItem)
    }

    /**
     * Toggles the channel subscription: metadata.refreshing true unsubscribes, while false or
     * missing metadata subscribes. For example, null metadata gives a null refreshing value, so
     * the when takes the else branch and subscribes.
     */
    override fun onRefresh() {
        if (isAuthenticated()) {

            val baseActivity = binding?.baseActivity
            if (baseActivity == null || !DeviceInfo.isNetworkConnected(baseActivity)) {
                binding?.let {
                    it.showNetworkError()
                }
            } else {
                when (content.metadata?.refreshing) {
                    true -> unsubscribeFromChannel(content)
                    else -> {
                        subscribeToChannel(content)
                    }
                }
            }
        } else {
            binding?.navigator?.let {
                LoginNavigation.showLogin(null, 1, null, it)
            }
        }
    }

    /**
     * Sends a like for the current item and refreshes the resume view on completion; failures are
     * ignored. A signed-out user is sent to login through onDataLoaded.
     */
    override fun onRetry() {
        if (isAuthenticated()) {
            val baseActivity = binding?.baseActivity
            if (baseActivity == null || !DeviceInfo.isNetworkConnected(baseActivity)) {
                binding?.let {
                    it.showNetworkError()
                }
            } else {
                service?.likeContent(this.content)
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribeOn(Schedulers.io())?.subscribe(object : Observer<ContentItem2> {
                        override fun onCompleted() {
                            view?.showResumeContent(content)
                        }

                        override fun onError(e: Throwable?) {
                            //do nothing
                        }

                        override fun onNext(t: ContentItem2?) {
                            //do nothing
                        }
                    })
            }
        } else {
            onDataLoaded()
        }
    }

    /**
     * This only opens the login flow and does no data handling of its own.
     */
    override fun onDataLoaded() {
        binding?.navigator?.let {
            LoginNavigation.showLogin(null, 1, null, it)
        }
    }

    /**
     * Only performs the sign-in and connection checks. When both pass it does nothing further.
     */
    override fun onRefreshStarted() {
        if (isAuthenticated()) {

            val baseActivity = binding?.baseActivity
            if (baseActivity == null || !DeviceInfo.isNetworkConnected(baseActivity)) {
                binding?.let {
                    it.showNetworkError()
                }
            }
        } else {
            binding?.navigator?.let {
                LoginNavigation.showLogin(null, 1, null, it)
            }
        }
    }
    /**
     * Explicitly picks Binder's release, so BasePresenter's version is not called here.
     */
    override fun release() {
        super<Binder>.release()
    }

    /**
     * Sends a dislike for the current item and refreshes the resume view on completion; errors are
     * dropped.
     */
    override fun onLoadComplete2() {
        if (isAuthenticated()) {

            val baseActivity = binding?.baseActivity
            if (baseActivity == null || !DeviceInfo.isNetworkConnected(baseActivity)) {
                binding?.let {
                    it.showNetworkError()
                }
            } else {
                service?.dislikeContent(this.content)
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribeOn(Schedulers.io())?.subscribe(object : Observer<ContentItem2> {
                        override fun onCompleted() {
                            view?.showResumeContent(content)
                        }

                        override fun onError(e: Throwable?) {
                        }

                        override fun onNext(t: ContentItem2?) {
                            //do nothing
                        }
                    })
            }
        } else {
            binding?.navigator?.let {
                LoginNavigation.showLogin(null, 1, null, it)
            }
        }
    }

    /**
     * The dialog's answer picks the start point and the analytics type together. For example, with
     * resumePosition at 120000, choosing not to resume plays from 0 and tracks Restart.
     */
    private fun onResumeOrRestartDecision(resume: Boolean) {
        binding?.playVideo(selectedContent, if (resume) resumePosition else 0L)
        FliAnalytics.configAdapter.trackEvent(
            if (resume) PlaybackEvent.PlaybackType.Resume else PlaybackEvent.PlaybackType.Restart)
    }

    // With a saved position the user is asked whether to resume or restart
    private fun resumeOrStartPlayback() {

        if (resumePosition > 0) {
            binding?.let {
                it.showResumePlaybackDialog(this::onResumeOrRestartDecision)
            }
        } else {
            // Reached when the fetched position was null or 0, and plays without an explicit start
            // position.
            binding?.playVideo(selectedContent)
        }
    }

    /**
     * The request is subscribed on the io scheduler and observed on the main thread, so the toasts
     * and the view refresh run on the UI thread. The success toast appears only in onCompleted, so
     * emitted values alone show nothing.
     */
    private fun subscribeToChannel(content: ContentItem2) {
        service?.subscribeChannel(content)
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeOn(Schedulers.io())?.subscribe(object : Observer<Boolean> {
                override fun onCompleted() {
                    Toast.makeText(context, R.string.subscribed_to_channel, Toast.LENGTH_SHORT)
                        .show()
                    view?.showResumeContent(content)
                }

                override fun onError(e: Throwable?) {
                    Toast.makeText(context, R.string.subscribed_to_channel_error, Toast.LENGTH_SHORT)
                        .show()
                }

                override fun onNext(t: Boolean?) {
                    //do nothing
                }
            })
    }

    /**
     * Mirrors subscribeToChannel with the unsubscribe call and its own messages. It is chosen by
     * onRefresh when metadata reports refreshing as true.
     */
    private fun unsubscribeFromChannel(content: ContentItem2) {
        service?.unsubscribeChannel(content)
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeOn(Schedulers.io())?.subscribe(object : Observer<Boolean> {
                override fun onCompleted() {
                    Toast.makeText(context, R.string.unsubscribed_from_channel, Toast.LENGTH_SHORT)
                        .show()
                    view?.showResumeContent(content)
                }

                override fun onError(e: Throwable?) {
                    Toast.makeText(context, R.string.unsubscribed_from_channel_error, Toast.LENGTH_SHORT)
                        .show()
                }

                override fun onNext(t: Boolean?) {
                    //do nothing
                }
            })
    }
}
