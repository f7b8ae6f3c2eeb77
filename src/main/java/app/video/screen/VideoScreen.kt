/*
 * Plays one content item on a screen: it loads the video details, checks privacy consent and
 * authorization, plays ads at cue points through AdManager, and plays the content either on the
 * local DelegatingPlayer or on a connected Cast receiver. Control runs from onSubscribe to
 * createPlaybackSubscription. Its callback either loads the media remotely or calls
 * checkAuthorizationAndPlay, which leads through requestVideoAuthorization or straight to
 * startPlayback, then to maybePlayAd or playContent. The ad state is shared by currentAdCuePoint
 * (non-null while a break runs), pendingCuePoint and pendingSeekPosition. Seeks set them, and
 * position updates and the ad callbacks consume them. Both trackers share one SessionId from
 * construction until handleBack clears it.
 */
package app.video.screen

import android.content.Context
import android.content.Intent
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.view.KeyEvent
import android.view.ViewGroup
import android.webkit.URLUtil

import androidx.core.content.ContextCompat

import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadOptions
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.common.images.WebImage
import com.google.gson.Gson
import com.wealthfront.magellan.Navigator

import java.util.UUID

import rx.Subscription

import tv.floatleft.flicore.cast.ExpandedControlsActivity
import tv.floatleft.flicore.ui.devicelinking.DeviceLinkingScreen
import tv.floatleft.flicore.ui.home.HomeScreen
import tv.floatleft.flicore.ui.iap.paywall.PaywallScreen
import tv.floatleft.flicore.ui.iap.purchase.amazon.PurchaseAmazonStoreSubscriptionsScreen
import tv.floatleft.flicore.ui.iap.purchase.google.PurchaseGooglePlaySubscriptionsScreen
import tv.floatleft.flicore.ui.iap.signin.SignInScreen as LoginScreen
import tv.floatleft.flicore.ui.springboard.series.SeriesSpringboardScreen

import ads.AdManager
import ads.AdManager.AdListener
import ads.AdManager.AdType
import ads.AdManager.AdViewListener
import ads.AdManager.TrackingObserver
import app.analytics.FliAnalytics as Analytics
import app.analytics.PlayerTracker
import app.analytics.event.AdEvent
import app.analytics.event.PlaybackEvent
import app.analytics.event.VideoLoadEvent
import app.analytics.tracker.AdTracker
import app.analytics.tracker.PlaybackTracker
import app.analytics.tracker.SessionId
import app.common.DeviceInfo
import app.callback.KeyListener
import app.logging.logfli as logTrace
import app.view.handler.postDelayed
import app.ads.util.toMillis
import app.ads.util.toSec as toSeconds
import app.config.getConfig
import app.config.getVideoConfig
import app.video.model.ContentItem2
import app.video.model.Episode
import app.video.model.CuePoint2 as CuePoint
import app.prefs.AppPrefs.LastStatusPrefs
import app.player.control.DelegatingPlayer
import app.player.control.PlayerDelegate as PlayerEventListener
import app.player.control.SessionState
import app.privacy.PrivacyConsent
import app.ui.base.BaseActivity
import app.ui.base.BaseActivity.PlaybackState
import app.ui.base.BaseActivity.PlayerMode
import app.ui.base.ScreenBase
import app.ui.dialogs.application
import app.ui.dialogs.authenticator as authManager
import app.ui.dialogs.autoUnsubscribe
import app.ui.dialogs.baseActivity
import app.ui.dialogs.closeScreen as closeScreenAction
import app.ui.dialogs.contentRepository
import app.ui.dialogs.showVideoAuthError as displayErrorDialog
import app.ui.dialogs.getAuthorizationErrorMessage
import app.ui.dialogs.resumePositionRepository as resumeRepository
import app.ui.dialogs.showLoginRequiredDialog
import app.player.listener.PlayerEventListener as CaptionsStateListener
import app.media.playback.presenter.ContentPresenter
import app.media.playback.presenter.DefaultContentPresenter

/**
 * content is replaced by startContent when autoplay moves on. startPosition is the resume offset
 * in milliseconds and is zeroed when playback restarts from the beginning. The two trackers
 * default to adapters held by Analytics.
 */
class VideoScreen(
    private var content: ContentItem2,
    private var startPosition: Long = 0L,
    private val playbackTracker: PlaybackTracker = Analytics.configAdapter,
    private val adsTracker: AdTracker = Analytics.sessionAdapter
) : ScreenBase<VideoPlayerView>(), KeyListener, CaptionsStateListener {

    /**
     * The cue whose ad break is in progress; isAdPlayingNow is exactly this being non-null. It is
     * cleared when a pod completes, when ads are unavailable, or when maybePlayAd finds every ad
     * of the cue already played.
     */
    private var currentAdCuePoint: CuePoint? = null

    /**
     * Built only by requestAudioFocus on API 26 and above; abandonAudioFocus reads it on the same
     * levels, so a focus request must have happened before close runs there.
     */
    private lateinit var audioFocusRequest: AudioFocusRequest

    /**
     * Assigned in onSubscribe; both focus methods use it, so they may only run after subscription.
     */
    private lateinit var mAudioManager: AudioManager

    var captionsEnabled: Boolean? = null

    /**
     * True from onPlaybackStarted until the video completes or stops locally; onError reports a
     * failed load to Analytics only while this is false.
     */
    var didBeginPlayback: Boolean = false

    private var pendingSeekPosition: Long? = null

    /**
     * Set when onPause paused an ad, so an audio-focus gain does not resume; resumePlayer clears
     * it except on its early cast-resume return.
     */
    private var isResumeAfterPause: Boolean = false

    // Set when authorization failed and the error dialog is shown; key presses are then ignored.
    private var isAuthorizationFailed: Boolean = false

    /**
     * Becomes true on the first position update and is never reset in this class. It gates the
     * pause on focus loss and the early resume path in resumePlayer.
     */
    private var isCastPlayingFlag: Boolean = false

    /**
     * Cue found by restoreAndResume after a seek; playPendingAd promotes it to currentAdCuePoint
     * on the next position update.
     */
    private var pendingCuePoint: CuePoint? = null

    /**
     * Created by playContent on first use; startContent stops it and sets it to null so the next
     * playContent builds a fresh one.
     */
    private var player: DelegatingPlayer? = null

    /**
     * Set true by onVideoComplete and onStopped rather than by ad events; the cast disconnect
     * handler reads it to decide whether to report a stop.
     */
    private var isAdPlaying: Boolean = false

    /**
     * Last progress reported by the Cast progress listener. The disconnect handler saves it as the
     * resume position, and the Cast ad callback treats any value above 0 as a midroll.
     */
    private var playedPosition = 0L

    /**
     * Built on first use with the content current at that moment; later content changes reach it
     * through the videoInteractor.content assignment in createPlaybackSubscription.
     */
    private val videoInteractor: ContentPresenter by lazy {
        DefaultContentPresenter(
            baseActivity,
            authManager,
            resumeRepository,
            contentRepository,
            content
        )
    }

    /**
     * Null when application is null, and then every heartbeat call through the safe calls is
     * skipped.
     */
    private val playerTracker: PlayerTracker? by lazy {
        application?.appConfig
    }

    /**
     * The item the screen opened with. shufflePlaylist shuffles its category list, and autoplay
     * returns to it after a fetch error on downloaded content.
     */
    private var originalContent: ContentItem2 = content

    /**
     * Content position in milliseconds, used to initialise the player and to choose the ad type.
     * onPause and playPendingAd update it, and startContent resets it.
     */
    private var position: Long = startPosition

    /**
     * Registered by loadRemoteMedia at a 1000 ms interval; it only records the receiver's
     * progress.
     */
    private var progressListener: RemoteMediaClient.ProgressListener =
        RemoteMediaClient.ProgressListener { progress, _ -> playedPosition = progress }

    private var audioFocusListener: AudioFocusListener = AudioFocusListener()

    /**
     * The callback of the latest loadRemoteMedia, kept so the next load can unregister it.
     */
    private var remoteCallback: RemoteMediaClient.Callback? = null

    /**
     * One new SessionId is shared by the playback and ad trackers, so all events of this screen
     * carry the same session.
     */
    init {
        playbackTracker.session = SessionId()
        adsTracker.session = playbackTracker.session
    }

    /**
     * Passed to both focus-request paths. A gain resumes unless onPause left an ad paused. A loss
     * pauses the player only when position updates have arrived and the app is not visible.
     */
    inner class AudioFocusListener : AudioManager.OnAudioFocusChangeListener {
        override fun onAudioFocusChange(focusChange: Int) {
            when (focusChange) {
                AudioManager.AUDIOFOCUS_GAIN -> {
                    "Audio Focus Gain".logTrace(TAG)
                    if (!isResumeAfterPause) {
                        resumePlayer()
                    }
                }
                AudioManager.AUDIOFOCUS_LOSS -> {
                    "Audio Focus Loss".logTrace(TAG)
                    if (isCastPlayingFlag && application?.isVisible == false) {
                        player?.pause()
                    }
                }
            }
        }
    }

    companion object {
        const val TAG = "VideoScreen"

        /**
         * Rebuilds the screen from the JSON that onPause stores in LastStatusPrefs. A null string
         * does nothing. Once eventTracker returns a resume position, a new VideoScreen is opened
         * there, or at 0 when there is none. A null eventTracker means nothing happens.
         */
        fun restore(navigator: Navigator, baseActivity: BaseActivity, json: String?) {
            val content = json?.let {
                Gson().fromJson(
                    it,
                    ContentItem2::class.java
                )
            }
            if (content != null) {
                baseActivity.mainApplication.eventTracker?.fetchPosition(content.id) { _, resumePosition ->
                    navigator.goTo(
                        VideoScreen(
                            content,
                            resumePosition?.position ?: 0L
                        )
                    )
                }
            }
        }
    }

    /**
     * Receives the ad lifecycle from AdManager. After an ad click sets adTrackerStarted, the end
     * of a break or pod navigates back instead of resuming content. adNumber counts the ads within
     * the current pod, starting at 1.
     */
    private val trackingObserver = object : TrackingObserver {
        var adTrackerStarted: Boolean = false
        var adType: AdType = getPlayAdType(position)
        var adNumber: Int = 1

        // With an active cue, maybePlayAd at its start returns false once every ad of the cue has
        // played. The ad is then released, the view reset and content started.
        override fun onAdBreakFinished() {
            if (!adTrackerStarted) {
                val cuePoint = currentAdCuePoint
                if (cuePoint != null && !maybePlayAd(cuePoint.startPosition)) {
                    baseActivity?.hideLoading()
                    stopAd()
                    view?.resetPlayer()
                    playContent()
                }
            } else {
                navigator.goBack()
            }
        }

        // A new pod restarts the ad count and recomputes its type from the current position.
        // adListener gets the same type, so later requests report it too.
        override fun onPodStart() {
            adNumber = 1
            adType = getPlayAdType(position)
            adListener.adType = adType
            adsTracker.send(adType, AdEvent.Type.PodStart)
        }

        override fun onAdComplete(adTitle: String) {
            // The tracker is reset after each completed ad so the next ad's data starts clean, and
            // the counter moves on; the second ad of a pod is sent as number 2.
            adsTracker.send(adType, AdEvent.Type.Complete)
                .reset()
            adNumber++
        }

        override fun onAdClicked(adTitle: String) {
            adTrackerStarted = true
        }

        override fun onPodComplete() {
            // The ad SDK's finished break ends its cue as maybePlayAd ends DefaultAdAdapter's, so
            // the next cue's break is requested at its time.
            currentAdCuePoint?.reached = true
            currentAdCuePoint = null
            pendingCuePoint = null
            adsTracker.send(adType, AdEvent.Type.PodComplete)
            if (!adTrackerStarted) {
                playContent()
            } else {
                navigator.goBack()
            }
        }

        override fun onAdStart(adTitle: String) {
            adsTracker.setAd(adTitle, adNumber)
                .send(adType, AdEvent.Type.Start)
        }

        // Any ad error abandons the break and resumes content; currentAdCuePoint is left as it
        // was.
        override fun onAdError(adTitle: String) {
            adsTracker.send(adType, AdEvent.Type.Error)
            playContent()
        }

        override fun onAdPaused(adTitle: String) = Unit

        override fun onAdProgress(index: Int, adTitle: String) = Unit
    }

    private val playbackListener: PlaybackListener = PlaybackListener()

    /**
     * AdManager calls these to insert and remove its views, pause and resume content, and lock the
     * player controls while an ad runs.
     */
    private val adViewListener = object : AdViewListener {
        override fun removeAdView(group: ViewGroup?) {
            if (group != null) {
                view?.removeView(group)
            }
        }

        override fun pauseContent() {
            player?.pause()
        }

        override fun onAdStopped() {
            stopAd()
        }

        override fun resumeContent() {
            player?.play()
        }

        override fun addAdView(group: ViewGroup?) {
            // Android's addView throws IllegalStateException for a view that already has a parent,
            // so only unattached groups are added.
            if (group != null && group.parent == null) {
                view?.addView(group)
            }
        }

        override fun onPlayContent(content: ContentItem2) {
            playContent()
        }

        override fun onAdStarted() {
            view?.disableController()
        }

        override fun onAdEnded() {
            view?.enableController()
        }

        override fun onCloseRequested() {
            close()
        }
    }

    /**
     * adType is set by this screen before each request or start, so AdManager and the ad events
     * see the current preroll or midroll choice.
     */
    private val adListener = object : AdListener {
        override var adType: AdType = AdType.Preroll

        override fun onAdLoaded(cuePoint: CuePoint) {
            // The heartbeat tracker is told an ad began at the player position, then AdManager
            // plays the cue over the same player with the saved content position.
            playerTracker?.onAdStarted(player?.position ?: 0L)
            AdManager.play(cuePoint, player, baseActivity, content, position)
        }

        override fun onAdsUnavailable() {
            // Clearing the cue makes isAdPlayingNow false before content starts, so position
            // updates can look for later cues again.
            currentAdCuePoint = null
            playContent()
        }

        override fun onAdLoading() {
            // Content is paused and the global loading overlay is swapped for the view's spinner,
            // with the cue details shown.
            player?.pause()
            baseActivity?.hideLoading()
            view?.showSpinner()
            view?.setPlaybackInfo(currentAdCuePoint)
        }

        override fun onAdRequested() {
            baseActivity?.showLoading()
            // The tracker is reset before the Request event so data from a previous ad is not
            // attached to it.
            adsTracker.reset().send(adType, AdEvent.Type.Request)
        }
    }

    /**
     * Cue points are reset so their ads play again next time. The ad is released before close
     * navigates away, and both tracker sessions are cleared last. Returning true consumes the back
     * press.
     */
    override fun handleBack(): Boolean {
        pendingSeekPosition = null
        content.resetCuePoints()
        stopAd()
        close()
        playbackTracker.session = null
        adsTracker.session = null
        return true
    }

    override fun createView(context: Context?): VideoPlayerView {
        // A null context throws here.
        return VideoPlayerView(context!!)
    }

    override fun shouldShowActionBar(): Boolean = false

    /**
     * On attach: shuffle when autoplay is on and the item is flagged favorite2, point both
     * trackers at the content, and show loading. The Cast and ad listeners are wired up when those
     * features are configured. The playback subscription is then handed to autoUnsubscribe.
     */
    override fun onSubscribe(context: Context?) {
        super.onSubscribe(context)
        baseActivity?.hideNavigationMenu()
        if (getVideoConfig().autoPlayContent && content.favorite2) {
            shufflePlaylist()
        }
        playbackTracker.mediaItem = content
        adsTracker.mediaItem = content
        baseActivity?.showLoading()
        if (getConfig().chromecast.enabled) {
            // Replaces the activity's sessionManagerListener with this screen's, so the listener
            // added below is this screen's.
            setupCastListener()
            baseActivity?.apply {
                val sharedInstance = CastContext.getSharedInstance(applicationContext)
                castContext = sharedInstance
                castSession = this@VideoScreen.baseActivity?.castContext?.sessionManager?.currentCastSession
                castContext.sessionManager?.addSessionManagerListener(sessionManagerListener, CastSession::class.java)
            }
        }
        if (getConfig().ads.enabled) {
            AdManager.setViewListener(adViewListener)
            AdManager.addTrackingObserver(trackingObserver)
            AdManager.setAdListener(adListener)
            view.setAdMarkers(content)
        }
        // A null context makes the cast to the non-null AudioManager type throw.
        mAudioManager = context?.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        autoUnsubscribe {
            createPlaybackSubscription()
        }
    }

    /**
     * The heartbeat is paused and the controller re-enabled in case an ad had disabled it. The
     * navigation menu returns only for fullscreen players on non-TV devices, and the context!!
     * call throws on null there.
     */
    override fun onUnsubscribe(context: Context?) {
        super.onUnsubscribe(context)
        playerTracker?.pause()
        view?.enableController()
        if (getConfig().display.player.isFullscreen) {
            if (!DeviceInfo.isTv(context!!)) {
                baseActivity?.showNavigationMenu()
            }
        }
    }

    override fun onResume(context: Context?) {
        super.onResume(context)
        if (getConfig().display.player.isFullscreen) {
            baseActivity?.hideNavigationMenu()
        }
        // Focus is requested on every resume; playback resumes here only when the request is
        // granted immediately.
        if (requestAudioFocus() == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            resumePlayer()
        }
    }

    override fun onPause(context: Context?) {
        // A running ad is paused through AdManager, and the flag stops the focus-gain callback
        // from resuming it a second time.
        if (isAdPlayingNow()) {
            isResumeAfterPause = true
            AdManager.pause(currentAdCuePoint)
        }
        // The position is kept both in the field and in the resume repository before the player
        // pauses.
        this@VideoScreen.player?.let { player ->
            position = player.position
            videoInteractor.saveResumePositionForContent(content, player.position)
            player.pause()
        }
        // context!! throws when context is null. BaseActivity restores the screen from this JSON;
        // the row and parent links are left out, as they lead back to the item.
        LastStatusPrefs(context!!).setParameters(content.copy().apply { category = app.video.model.ContentItem(); parentItem = null })
        super.onPause(context)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // While the authorization error dialog is up, keys are reported as unhandled.
        if (isAuthorizationFailed) {
            return false
        }
        // Only DPAD center and media play/pause toggle playback. Other keys restart the
        // controller's hide timer and fall back to KeyListener's default handling.
        if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
            view?.startHideTimer()
            return super<KeyListener>.onKeyDown(keyCode, event)
        }
        view?.togglePlayback()
        return true
    }

    /**
     * When still offline, the retryable network error is shown again after 25 ms on the current
     * thread's Handler; otherwise playback resumes.
     */
    override fun onNetworkErrorRetry() {
        application?.let { application ->
            if (!DeviceInfo.isNetworkConnected(application)) {
                Handler().postDelayed(view::showRetryableNetworkError, 25L)
            } else {
                onNetworkReconnected()
            }
        }
    }

    override fun updateCaptionsState(state: Boolean) {
        // The caption preference is stored first, and the player, view and tracker are updated
        // from its callback.
        videoInteractor.setPlaybackFlag(state) { _, _ ->
            setCaptionState(state)
        }
    }

    /**
     * Every exit path ends here: hide loading, release the heartbeat, stop the player, give up
     * audio focus, then go back.
     */
    fun close() {
        baseActivity?.hideLoading()
        playerTracker?.release()
        player?.stop()
        abandonAudioFocus()
        navigator.goBack()
    }

    fun isAdPlayingNow(): Boolean {
        return currentAdCuePoint != null
    }

    /**
     * With no ad active and the app visible after position updates have arrived, the player just
     * resumes and returns. Otherwise an active ad resumes through AdManager when ads are enabled,
     * or the player seeks to its position divided by 1000; for example, 65000 gives seekTo(65).
     */
    private fun resumePlayer() {
        if (!isAdPlayingNow()) {
            if (application?.isVisible == true && isCastPlayingFlag) {
                player?.resume()
                return
            }
        }
        isResumeAfterPause = false
        when {
            getConfig().ads.enabled && isAdPlayingNow() -> {
                AdManager.resume(currentAdCuePoint)
            }
            else -> {
                player?.seekTo(player?.position?.div(1000) ?: 0L)
            }
        }
    }

    private fun onNetworkReconnected() {
        resumePlayer()
    }

    /**
     * The old session listener is removed before the new one replaces it, so only this screen's
     * listener receives Cast session events.
     */
    private fun setupCastListener() {
        baseActivity?.apply {
            castContext.sessionManager?.removeSessionManagerListener(sessionManagerListener, CastSession::class.java)
        }
        baseActivity?.sessionManagerListener = object : SessionManagerListener<CastSession> {
            override fun onSessionEnded(session: CastSession, error: Int) {
                onApplicationDisconnected()
            }

            override fun onSessionResumed(session: CastSession, wasSuspended: Boolean) {
                onApplicationConnected(session)
            }

            override fun onSessionResumeFailed(session: CastSession, error: Int) {
                onApplicationDisconnected()
            }

            override fun onSessionStarted(session: CastSession, sessionId: String) {
                onApplicationConnected(session)
            }

            override fun onSessionStartFailed(session: CastSession, error: Int) {
                onApplicationDisconnected()
            }

            override fun onSessionStarting(session: CastSession) = Unit

            override fun onSessionEnding(session: CastSession) = Unit

            override fun onSessionResuming(session: CastSession, sessionId: String) = Unit

            override fun onSessionSuspended(session: CastSession, reason: Int) = Unit

            // A started or resumed session takes over from the local player's current position.
            private fun onApplicationConnected(castSession: CastSession) {
                baseActivity?.castSession = castSession
                loadRemoteMedia(player?.position ?: 0L)
            }

            // The activity returns to local IDLE mode and the receiver's progress is saved as the
            // resume position. A stop is reported only for this screen's tracked content, and then
            // the Cast listeners are detached.
            private fun onApplicationDisconnected() {
                baseActivity?.apply {
                    playbackState = PlaybackState.IDLE
                    playerMode = PlayerMode.LOCAL
                }
                if (playedPosition > 0L) {
                    videoInteractor.saveResumePositionForContent(content, playedPosition)
                }
                if (isAdPlaying && playbackTracker.mediaItem == content) {
                    playbackListener.onStopped(playedPosition)
                    isAdPlaying = false
                }
                detachCastListeners()
            }
        }
    }

    // Removes the cast progress listener and the session manager listener from the activity.
    private fun detachCastListeners() {
        baseActivity?.apply {
            castSession?.remoteMediaClient?.removeProgressListener(progressListener)
            castContext.sessionManager?.removeSessionManagerListener(sessionManagerListener, CastSession::class.java)
        }
    }

    /**
     * An active cue takes priority over looking one up at position. For a cue with adCount 2 and
     * adsPlayed 1, the ad is prepared and started and true is returned. With adsPlayed 2 the cue
     * is marked reached, cleared and ended through onPodComplete, and false is returned.
     */
    private fun maybePlayAd(position: Long, playContent: Boolean = false): Boolean {
        val cuePoint = currentAdCuePoint ?: content.findCuePointAt(position)
        if (cuePoint == null) {
            return false
        }
        if (currentAdCuePoint == null) {
            currentAdCuePoint = cuePoint
        }
        if (cuePoint.adsPlayed < cuePoint.adCount) {
            prepareAdCue(cuePoint, playContent)
            playAdAt(position, cuePoint)
            return true
        } else {
            cuePoint.reached = true
            currentAdCuePoint = null
            pendingCuePoint = null
            trackingObserver.onPodComplete()
        }
        return false
    }

    /**
     * Called on each position update while no ad is active. The position is refreshed from the
     * player, a cue stored by a seek is made current, and otherwise a cue is looked up at that
     * position.
     */
    private fun playPendingAd() {
        position = player?.position ?: 0L
        pendingCuePoint?.let {
            currentAdCuePoint = it
        }
        maybePlayAd(position)
    }

    /**
     * The content position (this.position, not the parameter) is saved before the ad so that
     * leaving during an ad resumes content. The previous ad session is released before the new one
     * starts.
     */
    private fun playAdAt(position: Long, cuePoint: CuePoint) {
        if (!getConfig().ads.enabled) {
            return
        }
        videoInteractor.saveResumePositionForContent(content, this.position)
        currentAdCuePoint = cuePoint
        val adType = getPlayAdType(position)
        adListener.adType = adType
        adsTracker.timestamp = this.position
        AdManager.release()
        AdManager.startAd(adType, cuePoint)
    }

    /**
     * Only cues with an adTracker fire the start events. The pod start fires only when playContent
     * is true, which startPlayback passes for its check at 0.
     */
    private fun prepareAdCue(cuePoint: CuePoint, playContent: Boolean = true) {
        if (cuePoint.adTracker != null) {
            if (playContent) {
                trackingObserver.onPodStart()
            }
            trackingObserver.onAdStart("")
        }
    }

    private fun stopAd() {
        if (getConfig().ads.enabled) {
            AdManager.release()
            playerTracker?.onAdStopped(player?.position ?: 0L)
        }
    }

    /**
     * Shuffles originalContent's category list in place and makes that item current again.
     */
    private fun shufflePlaylist() {
        originalContent.category.content = originalContent.category.content.shuffled()
        content = originalContent
    }

    /**
     * Nulling the player makes playContent build a new one for the next item, and the new
     * subscription plays it from the beginning.
     */
    private fun startContent(content: ContentItem2) {
        player?.stop()
        player = null
        this.content = content
        position = 0L

        autoUnsubscribe {
            createPlaybackSubscription(playFromBeginning = true)
        }
    }

    /**
     * Does nothing without a Cast session. Otherwise it registers one callback and the progress
     * listener, loads the media and marks the activity REMOTE.
     */
    private fun loadRemoteMedia(position: Long, playWhenReady: Boolean = true) {
        if (baseActivity?.castSession == null) {
            return
        }
        val remoteMediaClient = baseActivity?.castSession?.remoteMediaClient ?: return
        val callback = object : RemoteMediaClient.Callback() {
            override fun onAdBreakStatusUpdated() {
                val mediaStatus = remoteMediaClient.mediaStatus
                // Any progress already reported by the receiver makes the break a midroll.
                val adType = if (0L < playedPosition) AdType.Midroll else AdType.Preroll
                if (mediaStatus != null && mediaStatus.isPlayingAd) {
                    val adBreakStatus = mediaStatus.adBreakStatus
                    // At the start of a break (its current time is 0), a preroll counts as
                    // playback starting, and a midroll sends the pod and ad start events.
                    if (adBreakStatus != null && adBreakStatus.currentBreakTimeInMs == 0L) {
                        if (adType == AdType.Preroll) {
                            playbackTracker.trackEvent(PlaybackEvent.PlaybackType.Play)
                        } else {
                            adsTracker.send(adType, AdEvent.Type.PodStart)
                            adsTracker.send(adType, AdEvent.Type.Start)
                        }
                    }
                } else if (mediaStatus != null && mediaStatus.playerState == MediaStatus.PLAYER_STATE_PLAYING) {
                    adsTracker.send(adType, AdEvent.Type.Complete)
                    adsTracker.send(adType, AdEvent.Type.PodComplete)
                }
            }

            override fun onStatusUpdated() {
                // A finished item is tracked and then unregistered. For interrupted or cancelled
                // items, when the tracker holds another item, it is switched to this content so
                // the Exit is attributed here, then restored. An error is tracked. After this,
                // whenever the activity exists, the expanded controls activity opens and this
                // screen closes.
                when (remoteMediaClient.mediaStatus?.idleReason) {
                    MediaStatus.IDLE_REASON_FINISHED -> {
                        playbackTracker.trackEvent(PlaybackEvent.PlaybackType.Finish)
                        playbackTracker.mediaItem = null
                        remoteMediaClient.unregisterCallback(this)
                        detachCastListeners()
                    }
                    MediaStatus.IDLE_REASON_INTERRUPTED, MediaStatus.IDLE_REASON_CANCELED -> {
                        val trackedContent = playbackTracker.mediaItem
                        if (playbackTracker.mediaItem != content) {
                            playbackTracker.mediaItem = content
                            if (playedPosition > 0L) {
                                videoInteractor.saveResumePositionForContent(content, playedPosition)
                            }
                            playbackTracker.trackEvent(PlaybackEvent.PlaybackType.Exit)
                            remoteMediaClient.unregisterCallback(this)
                            detachCastListeners()
                            playbackTracker.mediaItem = trackedContent
                        }
                    }
                    MediaStatus.IDLE_REASON_ERROR -> {
                        playbackTracker.trackError("Cast MediaStatus Error: 4")
                        remoteMediaClient.unregisterCallback(this)
                        detachCastListeners()
                    }
                }
                if (baseActivity != null) {
                    val intent = Intent(baseActivity as Context, ExpandedControlsActivity::class.java)
                    ContextCompat.startActivity(baseActivity as Context, intent, null)
                    close()
                }
            }

            override fun onMetadataUpdated() = Unit

            override fun onPreloadStatusUpdated() = Unit

            override fun onQueueStatusUpdated() = Unit

            override fun onSendingRemoteMediaRequest() = Unit
        }
        // The callback of an earlier load is removed, so one callback stays registered.
        remoteCallback?.let(remoteMediaClient::unregisterCallback)
        remoteCallback = callback
        remoteMediaClient.registerCallback(callback)
        // Removing before adding keeps a single progress registration across repeated loads.
        remoteMediaClient.removeProgressListener(progressListener)
        remoteMediaClient.addProgressListener(progressListener, 1000L)
        remoteMediaClient.load(buildMediaInfo(position), buildMediaLoadOptions(playWhenReady, position))
        baseActivity?.playerMode = PlayerMode.REMOTE
    }

    /**
     * With ads enabled, the position becomes the resume position and the content chain is
     * requested. The builder below reads videoInfo when it runs, so only an update delivered
     * before then is included. These metadata keys are the same strings as MediaMetadata.KEY_TITLE
     * and KEY_SUBTITLE.
     */
    private fun buildMediaInfo(position: Long): MediaInfo {
        val metadata = MediaMetadata()
        if (getConfig().ads.enabled) {
            content.videoInfo.resumePosition = position
            videoInteractor.loadContentChain(content) { _, videoInfo ->
                if (videoInfo != null) {
                    content.videoInfo = videoInfo
                }
            }
        }
        baseActivity?.castMediaItem = content
        metadata.putString("com.google.android.gms.cast.metadata.TITLE", baseActivity?.castMediaItem?.title)
        metadata.putString("com.google.android.gms.cast.metadata.SUBTITLE", baseActivity?.castMediaItem?.subtitle)
        metadata.addImage(WebImage(Uri.parse(baseActivity?.castMediaItem?.cellThumbnail)))
        return MediaInfo.Builder(baseActivity?.castMediaItem?.videoInfo?.url)
            .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
            .setContentType(baseActivity?.castMediaItem?.videoInfo?.mimeType)
            .setMetadata(metadata)
            .setStreamDuration(baseActivity?.castMediaItem?.videoInfo?.msDuration ?: 0L)
            .setAdBreakClips(baseActivity?.castMediaItem?.videoInfo?.castAdBreakClips)
            .setAdBreaks(baseActivity?.castMediaItem?.videoInfo?.castAdBreaks)
            .build()
    }

    /**
     * With snapback on, a resume point inside the active cue moves back to the cue's start so the
     * break plays again. If the cue spans 30000 to 60000 after toMillis and the position is 45000,
     * playback starts at 30000.
     */
    private fun buildMediaLoadOptions(playWhenReady: Boolean, position: Long): MediaLoadOptions {
        var offset = position
        if (getConfig().ads.isSnapbackEnabled) {
            currentAdCuePoint?.let { cuePoint ->
                val startPosition = cuePoint.startPosition.toMillis()
                val endPosition = cuePoint.endPosition.toMillis()
                if (startPosition <= offset && endPosition >= offset) {
                    offset = startPosition
                }
            }
        }
        return MediaLoadOptions.Builder()
            .setAutoplay(playWhenReady)
            .setPlayPosition(offset)
            .build()
    }

    /**
     * Called after a seek, with duration holding the seek target. Only a cue between the old
     * position and the target is acted on. With snapback, a target inside that cue moves to just
     * past its end: an endPosition of 60 becomes 61 before toMillis. The cue is stored for
     * playPendingAd to play on the next position update.
     */
    private fun restoreAndResume(position: Long, duration: Long) {
        val currentCuePoint = content.findCuePointBetween(position, duration) ?: return
        var correctedPosition = duration
        if (getConfig().ads.isSnapbackEnabled) {
            val startPosition = currentCuePoint.startPosition.toMillis()
            val endPosition = currentCuePoint.endPosition.toMillis()
            if (startPosition <= duration && endPosition >= duration) {
                correctedPosition = (currentCuePoint.endPosition + 1L).toMillis()
            }
        }
        pendingSeekPosition = correctedPosition
        pendingCuePoint = currentCuePoint
    }

    /**
     * Starts the tracker with title, category and duration; playing from the beginning zeroes
     * startPosition before the tracker copies it.
     */
    private fun setupContentPosition(playFromBeginning: Boolean = false) {
        playbackTracker.start(content.title, content.category.title, content.videoInfo.msDuration)
        if (playFromBeginning) {
            startPosition = 0L
        }
        playbackTracker.startPosition = startPosition
    }

    private fun startPlayback() {
        // An invalid stream URL shows the load error instead of starting the player.
        if (!URLUtil.isValidUrl(content.videoInfo.url)) {
            showLoadError()
            return
        }

        // A positive resume position is kept as a pending seek.
        position.takeIf {
            it > 0L
        }?.also { playerPosition ->
            pendingSeekPosition = playerPosition
        }

        if (getConfig().ads.enabled) {
            AdManager.setViewListener(adViewListener)
            AdManager.addTrackingObserver(trackingObserver)
            AdManager.setAdListener(adListener)
            view?.setAdMarkers(content)

            // A cue with unplayed ads at position 0 starts its ads, and content then waits for the
            // ad callbacks to call playContent.
            if (maybePlayAd(0L, true)) {
                return
            }
            playContent()
        } else {
            playContent()
        }
    }

    /**
     * A connected device gets the plain error; an offline one gets the retryable network error.
     */
    private fun showLoadError() {
        baseActivity?.hideLoading()
        application?.let { application ->
            if (DeviceInfo.isNetworkConnected(application)) {
                view?.showError()
            } else {
                view?.showRetryableNetworkError()
            }
        }
    }

    private fun showEndOfContent() {
        baseActivity?.hideLoading()
        if (application != null) {
            view?.showEndOfContent()
        }
    }

    /**
     * Returns the privacy consent state, or true when the consent feature is off; it does not look
     * at Cast.
     */
    private fun isCastAvailable(): Boolean {
        return if (getConfig().privacyConsent.enabled) PrivacyConsent.isConsentGiven() else true
    }

    /**
     * Checked in order: consent when ads are enabled, then the item's own requiresAuth, then
     * app-wide paid auth. A signed-out user on an item with requiresAuth gets a dialog that closes
     * the screen and opens device linking (when enabled and not free) or sign-in. Under app-wide
     * auth alone, signed-out users play without authorization.
     */
    private fun checkAuthorizationAndPlay() {
        if (getConfig().ads.enabled && !isCastAvailable()) {
            close()
            PrivacyConsent.requestConsent()
        } else if (content.videoInfo.requiresAuth) {
            if (authManager?.isAuthenticated == true) {
                requestVideoAuthorization()
            } else {
                showLoginRequiredDialog {
                    close()
                    if (getConfig().auth.deviceLinking && !getConfig().auth.isFree) {
                        navigator.goTo(DeviceLinkingScreen())
                    } else {
                        navigator.goTo(LoginScreen())
                    }
                }
            }
        } else if (getConfig().auth.enabled && !getConfig().auth.isFree) {
            if (authManager?.isAuthenticated == true) {
                requestVideoAuthorization()
            } else {
                startPlayback()
            }
        } else {
            startPlayback()
        }
    }

    /**
     * When the app is visible, the first call builds the player. DRM session state is set before
     * creation, then the listener, the ad delegate and the stored caption preference are applied.
     * Each initialisation gets a fresh UUID. When the app is not visible the existing player only
     * resumes. A connected Cast session also receives the media at startPosition.
     */
    private fun playContent() {
        when {
            application?.isVisible == true -> {
                setupContentPosition()
                if (player == null) {
                    setupDRM()
                    if (player == null) {
                        player = DelegatingPlayer.create(activity, playerTracker)
                    }
                    player?.setEventListener(playbackListener)
                    if (getConfig().ads.enabled) {
                        player?.setAdDelegate(AdManager.adAdapter.delegate)
                    }
                    videoInteractor.queryPlaybackFlag { _, enabled ->
                        if (enabled != null) {
                            setCaptionState(enabled)
                        }
                    }
                }
                content.uuid = UUID.randomUUID()
                player?.initializePlayerForContent(content, position, true)
                view?.updateForContext(player?.exoPlayer, content)
                baseActivity?.showLoading()
            }
            else -> {
                player?.play()
            }
        }
        if (getConfig().chromecast.enabled && baseActivity?.castSession != null && baseActivity?.castSession?.isConnected == true) {
            loadRemoteMedia(startPosition)
        }
    }

    private fun setupDRM() {
        // SessionState is global and is set before DelegatingPlayer.create; content without DRM
        // leaves the earlier values in place.
        content.videoInfo.drm?.let { drm ->
            SessionState.sessionId = drm.drmLicenseUrl
            SessionState.sessionUuid = drm.drmUUID
        }
    }

    /**
     * Integer division by 1000 means positions 0 to 999 give Preroll, and 1000 and above give
     * Midroll.
     */
    private fun getPlayAdType(position: Long): AdType {
        return (if (position / 1000 == 0L) AdType.Preroll else AdType.Midroll)
    }

    /**
     * API 26 and above uses an AudioFocusRequest kept for abandonAudioFocus; older levels use the
     * stream-based call. The result is an AudioManager request code such as
     * AUDIOFOCUS_REQUEST_GRANTED.
     */
    private fun requestAudioFocus(): Int {
        "Request Audio Focus".logTrace(TAG)
        return when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
                audioFocusRequest =
                    AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                        .setOnAudioFocusChangeListener(audioFocusListener)
                        .build()

                mAudioManager.requestAudioFocus(audioFocusRequest)
            }
            else -> {
                mAudioManager.requestAudioFocus(
                    audioFocusListener,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN
                )
            }
        }
    }

    private fun abandonAudioFocus() {
        "Abandon Audio Focus".logTrace(TAG)
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
                mAudioManager.abandonAudioFocusRequest(audioFocusRequest)
            }
            else -> {
                mAudioManager.abandonAudioFocus(audioFocusListener)
            }
        }
    }

    /**
     * Receives the local player's events and turns them into tracking, resume saves, ads and
     * navigation.
     */
    inner class PlaybackListener : PlayerEventListener {
        override fun onVideoComplete() {
            isAdPlaying = true
            // The end of media while a cue is active is ignored here. Otherwise the full duration
            // is saved as the resume point and the finish is tracked.
            if (!isAdPlayingNow()) {
                didBeginPlayback = false
                videoInteractor.saveResumePositionForContent(content, content.videoInfo.msDuration)
                playbackTracker.trackEvent(PlaybackEvent.PlaybackType.Finish)
                authManager?.onPlaybackFinished(content)
                // When a purchase is required, the back stack is reset to Home and a subscription
                // store screen (chosen by isFireOs) or the paywall is pushed on top.
                if (authManager?.requiresPurchase == true) {
                    val isAuthenticated = authManager?.isAuthenticated ?: false
                    navigator.navigate { history ->
                        history.clear()
                        history.add(HomeScreen())
                    }
                    if (isAuthenticated) {
                        navigator.goTo(
                            if (DeviceInfo.isFireOs(application!!)) PurchaseAmazonStoreSubscriptionsScreen()
                            else PurchaseGooglePlaySubscriptionsScreen()
                        )
                    } else {
                        navigator.goTo(PaywallScreen())
                    }
                } else if (getVideoConfig().autoPlayContent) {
                    // Cue state is cleared before any next item starts. On a fetch error,
                    // downloaded content restarts the original item (reshuffled when favorite2),
                    // other content closes, and a series springboard underneath is notified.
                    videoInteractor.fetchNextContent { error, nextContent ->
                        pendingCuePoint = null
                        currentAdCuePoint = null
                        content.resetCuePoints()
                        if (error != null) {
                            if (content.downloaded) {
                                if (content.favorite2) {
                                    shufflePlaylist()
                                }
                                startContent(originalContent)
                            } else {
                                close()
                            }
                            (navigator.currentScreen() as? SeriesSpringboardScreen)?.notifyEpisodeFinished()
                        } else if (nextContent != null) {
                            // An episode that plays on is its series' progress, as the series page saves a chosen one
                            (nextContent as? Episode)?.let { episode ->
                                videoInteractor.saveNextEpisodeToWatchForSeries(episode.series.id, episode.season?.index,
                                    (episode.season?.episodes ?: episode.series.media).indexOf(episode))
                            }
                            startContent(nextContent)
                        } else {
                            close()
                        }
                    }
                } else {
                    close()
                }
            }
        }

        /**
         * Each update feeds the trackers and, when no ad is active, may start a pending or
         * position-matched ad.
         */
        override fun onPositionChanged(position: Long) {
            isCastPlayingFlag = true
            if (getConfig().analytics.heartbeat.isEnabled) {
                playerTracker?.setPosition(position)
            }
            playbackTracker.updatePosition(position)
            adsTracker.timestamp = position
            if (getConfig().ads.enabled && currentAdCuePoint == null) {
                playPendingAd()
            }
        }

        override fun onResumed() {
            baseActivity?.hideLoading()
            playbackTracker.trackEvent(PlaybackEvent.PlaybackType.Resume)
            playerTracker?.start()
        }

        override fun onBuffering() {
            playbackTracker.trackEvent(PlaybackEvent.PlaybackType.Buffer)
        }

        override fun onSeek(position: Long) {
            playbackTracker.trackEvent(PlaybackEvent.PlaybackType.Seek, position)
        }

        /**
         * When the item had no duration, it is taken from the player and the tracker is restarted
         * with it. A start at 0 is saved as the resume position.
         */
        override fun onPlaybackStarted(position: Long) {
            didBeginPlayback = true
            if (content.videoInfo.msDuration == 0L) {
                content.videoInfo.msDuration = player?.exoPlayer?.duration ?: 0L
                content.videoInfo.duration = content.videoInfo.msDuration.toSeconds()
                playbackTracker.start(content.title, content.category.title, content.videoInfo.msDuration)
            }
            if (position == 0L) {
                videoInteractor.saveResumePositionForContent(content, position)
            }
            view?.hideSpinner()
            baseActivity?.hideLoading()
            Analytics.track(VideoLoadEvent(false, content.category.title, content.title))
            // The JW reseller's start ping; its bridge leaves Play to the others.
            playbackTracker.trackEvent(PlaybackEvent.PlaybackType.VideoStart)
            playbackTracker.trackEvent(PlaybackEvent.PlaybackType.Play)
        }

        /**
         * The pending seek is consumed, then the seek target is checked against the cue points.
         */
        override fun onSeekProcessed(seekPosition: Long) {
            pendingSeekPosition?.let {
                pendingSeekPosition = null
            }
            restoreAndResume(position, seekPosition)
        }

        override fun onPaused(position: Long) {
            baseActivity?.hideLoading()
            playbackTracker.trackEvent(PlaybackEvent.PlaybackType.Pause)
            playerTracker?.pause()
        }

        /**
         * While Cast is in REMOTE mode, the receiver's callbacks handle exit and resume saving.
         * Locally, a positive position is saved only when no ad is active.
         */
        override fun onStopped(position: Long) {
            isAdPlaying = true
            if (baseActivity?.playerMode != PlayerMode.REMOTE) {
                didBeginPlayback = false
                if (position > 0L && currentAdCuePoint == null) {
                    videoInteractor.saveResumePositionForContent(content, position)
                }
                playbackTracker.trackEvent(PlaybackEvent.PlaybackType.Exit)
                authManager?.onPlaybackFinished(content)
            }
        }

        /**
         * Live content retries after live.interval by reloading the item. If it is now
         * unavailable, the load error is shown; otherwise the live stream is treated as ended. A
         * null reload result leaves the loading overlay up. Other content shows the error at once.
         */
        override fun onError(message: String) {
            playbackTracker.trackError(message)
            when {
                content.live -> {
                    baseActivity?.showLoading()
                    Handler().postDelayed(getConfig().live.interval) {
                        videoInteractor.loadMediaItem(content) { _, videoContent ->
                            if (videoContent != null) {
                                baseActivity?.hideLoading()
                                if (videoContent.videoInfo.isUnavailable) {
                                    showLoadError()
                                    if (!didBeginPlayback) {
                                        Analytics.track(VideoLoadEvent(true, content.category.title, content.title))
                                    }
                                } else {
                                    showEndOfContent()
                                }
                            }
                        }
                    }
                }
                else -> {
                    baseActivity?.hideLoading()
                    showLoadError()
                    if (!didBeginPlayback) {
                        Analytics.track(VideoLoadEvent(true, content.category.title, content.title))
                    }
                }
            }
        }
    }

    /**
     * On TV, with paid auth enabled, only the content info is loaded; every other case loads the
     * full chain. An error sets the flag that blocks keys and shows a dialog that closes the
     * screen. The application!! call throws when application is null.
     */
    private fun requestVideoAuthorization() {
        if (getConfig().auth.enabled) {
            if (DeviceInfo.isTv(application?.applicationContext!!) && !getConfig().auth.isFree) {
                autoUnsubscribe {
                    videoInteractor.loadContentInfo(content) { error, videoInfo ->
                        if (error != null) {
                            baseActivity?.hideLoading()
                            isAuthorizationFailed = true
                            displayErrorDialog(getAuthorizationErrorMessage(error), closeScreenAction())
                        } else {
                            if (videoInfo != null) {
                                content.videoInfo = videoInfo
                            }
                            startPlayback()
                        }
                    }
                }
                return
            }
        }
        autoUnsubscribe {
            // through the auth service's content check (a title's entitlement), then its stream
            videoInteractor.loadContentChain(content) { error, videoInfo ->
                if (error != null) {
                    baseActivity?.hideLoading()
                    isAuthorizationFailed = true
                    displayErrorDialog(getAuthorizationErrorMessage(error), closeScreenAction())
                } else if (videoInfo != null) {
                    content.videoInfo = videoInfo
                    startPlayback()
                }
            }
        }
    }

    /**
     * Keeps the tracker, player and view on the same caption state.
     */
    private fun setCaptionState(enabled: Boolean) {
        playbackTracker.setCaptionsEnabled(enabled)
        player?.closedCaptionsEnabled = enabled
        view?.closedCaptionsEnabled = enabled
    }

    /**
     * Returns the Subscription that onSubscribe and startContent pass to autoUnsubscribe.
     */
    private fun createPlaybackSubscription(
        playFromBeginning: Boolean = false
    ): Subscription? = videoInteractor.loadVideoDetails(content) { _, videoInfo ->
        if (videoInfo != null) {
            // Fetched details replace the video info. The interactor, both trackers and the ad
            // type are then reset for this item before choosing Cast or local playback.
            content.videoInfo = videoInfo
        }
        videoInteractor.content = content
        adsTracker.timestamp = 0L
        setupContentPosition(playFromBeginning)
        playbackTracker.mediaItem = content
        adsTracker.mediaItem = content
        adListener.adType = AdType.Preroll
        if (getConfig().chromecast.enabled) {
            val castSession = baseActivity?.castContext?.sessionManager?.currentCastSession
            // A connected Cast session takes the whole playback, and the local authorization path
            // is skipped.
            if (castSession != null && castSession.isConnected) {
                loadRemoteMedia(startPosition)
                return@loadVideoDetails
            }
        }
        checkAuthorizationAndPlay()
    }
}
