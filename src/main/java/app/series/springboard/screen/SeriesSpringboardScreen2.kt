/*
 * Shows one series' springboard screen, building its content service and presenter lazily and
 * keeping the analytics report path in step with navigation. createView sets the analytics media
 * item, title and path before building the view. The playVideo overloads append a play segment,
 * and onResume trims it off again before tracking. login sets a flag so that a later onResume can
 * reload the series and hand it to the presenter once the user is authenticated. onUnsubscribe
 * clears the analytics media item, selected content and resume position.
 */
package app.series.springboard.screen

import android.content.Context
import android.util.Log
import app.analytics.FliAnalytics
import app.common.DeviceInfo
import app.config.getItemsConfig
import app.logging.logPrint
import app.series.content.SeriesContentService
import app.series.content.SeriesContentServiceImpl
import app.series.springboard3.SeriesSpringboardPresenter
import app.ui.base.ScreenBase
import app.ui.dialogs.authenticator
import app.ui.dialogs.baseActivity
import app.ui.dialogs.baseApplication
import app.ui.dialogs.contentRepository
import app.video.model.ContentItem2
import app.video.model.Episode
import app.video.model.Show as Series
import app.video.model.Video
import app.video.screen.VideoScreen
import navigation.login.LoginNavigation
import app.series.springboard.screen.SeriesSpringboardView as SeriesSpringboardScreenView
import tv.floatleft.flicore.ui.devicelinking.DeviceLinkingScreen
import tv.floatleft.flicore.ui.iap.paywall.PaywallScreen
import tv.floatleft.flicore.ui.iap.purchase.amazon.PurchaseAmazonStoreSubscriptionsScreen
import tv.floatleft.flicore.ui.iap.purchase.google.PurchaseGooglePlaySubscriptionsScreen

/**
 * fromViewAll only changes the analytics title and path prefix chosen in createView.
 */
open class SeriesSpringboardScreen2(var series: Series, val fromViewAll: Boolean = false) :
        ScreenBase<SeriesSpringboardScreenView>() {

    companion object {
        const val TAG = "BaseSeriesSpringboardScreen"
    }

    // region Properties
    private var initialized: Boolean = false

    /**
     * Set by login and read in onResume; a resume that reloads the series returns before the reset
     * at its end, so the flag stays true, while any other resume clears it.
     */
    private var loginLaunched: Boolean = false

    /**
     * Reset to 0 in onUnsubscribe together with selectedContent.
     */
    var resumePosition: Long = 0
    var selectedContent: ContentItem2? = null

    /**
     * Built on first access; the !! calls throw if the event tracker or content repository is null
     * at that moment.
     */
    val seriesSpringboardInteractor: SeriesContentService by lazy {
        SeriesContentServiceImpl(baseApplication?.eventTracker!!, contentRepository!!)
    }

    /**
     * Built on first access with the series current then; later reassignments reach it only
     * through setSeries, as onResume does.
     */
    val seriesSpringboardPresenter: SeriesSpringboardPresenter  by lazy {
        SeriesSpringboardPresenter(activity, series, seriesSpringboardInteractor)
    }

    // endregion

    // region Lifecycle Methods
    override fun onResume(context: Context?) {
        super.onResume(context)

        // playVideo appends two segments without seasons and three with them, so after
        // truncatePath(2) a remaining "Season" segment needs one more truncation.
        if (FliAnalytics.reportAdapter.path.contains("play")) {
            //remove /play
            FliAnalytics.reportAdapter.truncatePath(2)

            if (FliAnalytics.reportAdapter.path.contains("Season")) {
                FliAnalytics.reportAdapter.truncatePath()
            }
        }
        // Tracks on every resume, whether or not the path was trimmed.
        FliAnalytics.reportAdapter.track()

        // Only on TV devices is the activity told whether this screen is the navigator's root;
        // context!! throws on a null context.
        if (DeviceInfo.isTv(context!!)) {
            if (navigator.atRoot()) {
                baseActivity?.onRootScreen()
            } else {
                baseActivity?.onInnerScreen()
            }
        }

        // Runs only after login(); an authenticated user gets the series reloaded and passed to
        // the presenter.
        if (loginLaunched) {
            authenticator?.let {
                if (it.isAuthenticated) {
                    // reload the series now that the user is signed in
                    seriesSpringboardInteractor.loadSeries(series) { error, result ->
                        error?.message?.let { message -> logPrint(message, TAG, Log.ERROR) }
                        // A failed load is only logged, so series and the presenter keep their old
                        // value.
                        result?.let { loaded ->
                            series = loaded
                            seriesSpringboardPresenter.setSeries(loaded)
                        }
                    }
                    return
                }
            }
        }
        loginLaunched = false
    }

    override fun onSubscribe(context: Context?) {
        super.onSubscribe(context)

        // Uses the series' category title as the activity title while subscribed.
        baseActivity?.setTitle(series.category.title)
    }

    override fun onUnsubscribe(context: Context?) {
        super.onUnsubscribe(context)

        FliAnalytics.reportAdapter.mediaItem = null
        selectedContent = null
        resumePosition = 0L
    }

    // endregion Lifecycle Methods

    // region Parent Class Overrides/Implementation
    override fun createView(context: Context?): SeriesSpringboardScreenView {
        // also sets originScreen on the series itself before it becomes the analytics media item.
        // Example: category Drama and title Foo give the path /Drama/Series/Foo, or
        // /All/Drama/Series/Foo when opened from View All.
        FliAnalytics.reportAdapter.mediaItem = series.also { it.originScreen = "SeriesSpringboard" }
        if (fromViewAll) {
            FliAnalytics.reportAdapter
                    .setTitle("All - ${series.category.title} - ${series.title}")
                    .setPath("/All/${series.category.title}/Series/${series.title}")
        } else {
            FliAnalytics.reportAdapter
                    .setTitle("Series - ${series.category.title} - ${series.title}")
                    .setPath("/${series.category.title}/Series/${series.title}")
        }
        return SeriesSpringboardScreenView(context!!, series)
    }
    // endregion Parent Class Overrides/Implementation

    // region Playback and Navigation
    open fun playTrailer(content: ContentItem2, resumePosition: Long = 0L) {
        // Unlike playVideo, this appends no analytics path before navigating.
        navigator?.goTo(VideoScreen(content, resumePosition))
    }

    open fun playVideo(content: ContentItem2, resumePosition: Long = 0L) {
        // Smart casts pick the Episode or Video overload; any other ContentItem2 does nothing.
        if (content is Episode) {
            playVideo(content, resumePosition)
        } else if (content is Video) {
            playVideo(content, resumePosition)
        }
    }

    open fun playVideo(content: Episode, resumePosition: Long = 0L) {
        // Example: season 2, episode Pilot appends /Season 2/Pilot/play, and a null season
        // interpolates as the text null.
        val bookmarkPath = if (series.hasSeasons())
            "/Season ${content.season?.seasonNumber}/${content.title}/play"
        else
            "/${content.title}/play"

        FliAnalytics.reportAdapter.appendPath(bookmarkPath).track()

        navigator?.goTo(VideoScreen(content, resumePosition))
    }

    open fun playVideo(content: Video, resumePosition: Long = 0L) {
        // Videos take their season number from adBreak rather than from a season.
        val bookmarkPath = if (series.hasSeasons())
            "/Season ${content.adBreak?.seasonNumber}/${content.title}/play"
        else
            "/${content.title}/play"

        FliAnalytics.reportAdapter.appendPath(bookmarkPath).track()

        navigator?.goTo(VideoScreen(content, resumePosition))
    }

    open fun login() {
        // The flag makes the next onResume reload the series if the user is signed in by then.
        loginLaunched = true

        // The paywall bridge takes precedence over device linking, and both take precedence over
        // the plain login flow.
        if (getItemsConfig().paywallBridge) {
            navigator?.goTo(PaywallScreen())
        } else if (getItemsConfig().deviceLinking) {
            navigator?.goTo(DeviceLinkingScreen())
        } else {
            navigator?.let { LoginNavigation.showLogin(null, 1, null, it) }
        }
    }

    fun goToIap(context: Context?) {
        // Fire OS devices get the Amazon store purchase screen and all others get Google Play.
        navigator.goTo(if (DeviceInfo.isFireOs(context!!)) PurchaseAmazonStoreSubscriptionsScreen()
                else PurchaseGooglePlaySubscriptionsScreen())
    }
    // endregion Playback and Navigation

    // region Dialog Methods
    open fun dismissErrorDialog() {}

    open fun dismissResumeDialog() {}
    // endregion Dialog Methods
}
