/*
 * Builds the playback screen's view: it inflates the layout, sets the requested orientation from
 * limitConfig, and wires the back, captions, cast and controller-visibility handlers.
 * updateForContext attaches the player, records whether the content is live, adjusts live versus
 * on-demand widgets and starts the hide timer. After that, showPlayerControls and
 * hidePlayerControls toggle the overlay. A single Handler holds the delayed hide task, and both
 * controller visibility changes and detaching clear anything pending on it. Errors and
 * end-of-content are shown by building an OverlayDialog, stretching it to fill this view and
 * adding it as a child.
 */
package app.video.screen

import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.RelativeLayout
import app.R
import app.view.delegate.weakLazy
import app.analytics.FliAnalytics
import ads.tracking.trackScreenView
import app.config.limitConfig
import app.config.searchConfig
import app.config.servicesConfig
import app.offline.download.OfflineDownloader
import app.player.controls.PlayerControls
import app.resources.regularTypeface
import app.ui.dialogs.baseActivity
import app.ui.immersive.ImmersiveMode
import app.ui.immersive.ImmersiveListener as SystemUiVisibilityRequestDelegate
import app.ui.immersive.SystemUiVisibilityRequester
import app.ui.orientation.OrientationDelegate as OrientationRequestDelegate
import app.ui.orientation.OrientationRequester
import app.ui.overlay.OverlayDialog
import app.ui.overlay.buildNetworkError
import app.ui.overlay.buildSuccessDialog
import app.ui.overlay.buildVideoError
import app.video.model.ContentItem2 as ContentItem
import app.video.model.CuePoint2 as CuePoint
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastContext
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerControlView
import com.wealthfront.magellan.BaseScreenView
import kotlin.properties.Delegates
import kotlinx.android.synthetic.main.video_view.view.*
import kotlinx.android.synthetic.main.video_controls.view.*

class VideoPlayerView(private val ctx: Context) : BaseScreenView<VideoScreen>(ctx), PlayerControls,
    OrientationRequester, SystemUiVisibilityRequester {

    companion object {
        /**
         * The player's own controller timeout and the custom hide task both use this value, so
         * both overlays start hiding on the same schedule.
         */
        const val CONTROLS_TIMEOUT_MS = 3200L
    }

    // Pending callbacks are cleared with removeCallbacksAndMessages(null), so any other work
    // posted on this handler would be dropped as well.
    private var handler = Handler()
    // Copied from the content's videoInfo. It decides whether live_controls come back when the
    // controller is shown again.
    private var isLive = false
    // Kept so showRetryableNetworkError can read the cacheKey of the current item. It is null
    // until updateForContext runs.
    private var content: ContentItem? = null

    // Each show method replaces this reference with the overlay it adds. The retry path removes it
    // before asking the screen to retry.
    var dialog: OverlayDialog? = null

    // Every assignment, even of an unchanged value, redraws the captions icon and its
    // accessibility text through updateCaptionsButton.
    override var closedCaptionsEnabled: Boolean by Delegates.observable(false) {
            property, oldValue, newValue -> updateCaptionsButton(newValue)
    }

    // Resolved on first use from the hosting Context. It is null when that Context does not
    // implement OrientationRequestDelegate.
    override val orientationRequestDelegate: OrientationRequestDelegate? by weakLazy {
        ctx as? OrientationRequestDelegate
    }

    // Resolved on first use from the hosting Context. It is null when that Context does not
    // implement the immersive listener interface.
    override val systemUiVisibilityRequestDelegate: SystemUiVisibilityRequestDelegate? by weakLazy {
        ctx as? SystemUiVisibilityRequestDelegate
    }

    init {
        // Inflation must come first, because every synthetic view reference used below resolves
        // against this inflated layout.
        View.inflate(ctx, R.layout.video_view, this)

        // The string match is exact and case-sensitive, so any value other than "landscape" or
        // "portrait" falls back to SCREEN_ORIENTATION_USER.
        setRequestedOrientation(when (limitConfig.orientation) {
            "landscape" -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            "portrait" -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            else -> ActivityInfo.SCREEN_ORIENTATION_USER
        })

        setTypefaces()
        bindClickListeners()

        // The cast button is shown and wired only when searchConfig.enabled is true. hideControls
        // and showPlayerControls check the same flag, so otherwise the button stays untouched.
        if (searchConfig.enabled) {
            media_route_button.visibility = View.VISIBLE
            // This listener only records an analytics screen view. Route setup is done by
            // CastButtonFactory below.
            media_route_button.setOnClickListener {
                FliAnalytics.trackScreenView("/Cast Button", "Cast Button")
            }
            CastButtonFactory.setUpMediaRouteButton(ctx.applicationContext, media_route_button)
            // The safe calls skip this step when no screen or base activity is reachable at
            // construction time.
            screen?.baseActivity?.castContext = CastContext.getSharedInstance(ctx)
        }
    }

    private fun setTypefaces() {
        title_txt.typeface = regularTypeface
        exo_position.typeface = regularTypeface
        exo_duration.typeface = regularTypeface
    }

    // Hides the overlay at once. INVISIBLE keeps the views' layout space reserved. It is called
    // directly and at the end of the fade-out animation.
    private fun hideControls() {
        back_button.visibility = View.INVISIBLE
        title_txt.visibility = View.INVISIBLE
        if (searchConfig.enabled) {
            media_route_button.visibility = View.INVISIBLE
        }
        live_controls.visibility = View.INVISIBLE
        player_view.hideController()
    }

    // The error overlay is removed first so it is no longer shown while the screen retries.
    private fun onNetworkErrorRetryButtonClicked() {
        removeView(dialog)
        screen.onNetworkErrorRetry()
    }

    private fun bindClickListeners() {
        back_button.setOnClickListener {
            screen?.close()
        }

        // Flipping the flag redraws the icon through the observable delegate. The new state is
        // then passed on to the screen.
        exo_subtitle.setOnClickListener {
            closedCaptionsEnabled = !closedCaptionsEnabled
            screen.updateCaptionsState(closedCaptionsEnabled)
        }

        // Clearing the handler first cancels a hide queued by startHideTimer. GONE hides the
        // custom controls without animation, and any other visibility shows them again, with
        // live_controls only for live content.
        player_view.controllerShowTimeoutMs = CONTROLS_TIMEOUT_MS.toInt()
        player_view.setControllerVisibilityListener(object : PlayerControlView.VisibilityListener {
            override fun onVisibilityChange(visibility: Int) {
                handler.removeCallbacksAndMessages(null)
                when (visibility) {
                    View.GONE -> hidePlayerControls(false)
                    else -> showPlayerControls(isLive)
                }
            }
        })
    }

    // The contentDescription carries the state for screen readers: the subtitle description string
    // followed by " enabled" or " disabled".
    private fun updateCaptionsButton(enabled: Boolean) {
        if (enabled) {
            exo_subtitle.setImageResource(R.drawable
                    .icon_closed_captioning_active)
            exo_subtitle.contentDescription = resources
                    .getString(R.string.subtitle_description) + " enabled"
        } else {
            exo_subtitle.setImageResource(R.drawable
                    .icon_closed_captioning_default)
            exo_subtitle.contentDescription = resources
                    .getString(R.string.subtitle_description) + " disabled"
        }
    }

    override fun setPlaybackInfo(cuePoint: CuePoint?) {}

    override fun updateForContext(player: SimpleExoPlayer?, content: ContentItem) {
        // Each new content item asks for sticky immersive mode again before the player and title
        // are bound.
        requestSystemUiVisibility(ImmersiveMode.StickyImmersive.mask)

        this.content = content

        player_view.player = player
        title_txt.text = content.title

        // isLive is set only here, before startHideTimer, so it sees the current value.
        val videoInfo = content.videoInfo
        isLive = videoInfo.isLive

        startHideTimer()

        // Live content hides the time bar and playback buttons and shows the live label. On-demand
        // content makes those widgets visible again and the label GONE, so switching from live to
        // on-demand content restores them.
        if (isLive) {
            exo_player_timebar.visibility = View.INVISIBLE

            exo_player_playback_controls.visibility = View.INVISIBLE

            live_txt.visibility = View.VISIBLE
        } else {
            exo_player_timebar.visibility = View.VISIBLE

            exo_player_playback_controls.visibility = View.VISIBLE

            live_txt.visibility = View.GONE
        }

        // Focus goes to the player view so that key input reaches it.
        player_view.requestFocus()
    }

    // With useController false the player view shows no built-in controller. enableController
    // turns it back on.
    fun disableController() {
        player_view.useController = false
    }

    fun enableController() {
        player_view.useController = true
    }

    // Shows the controls now and schedules an animated hide after CONTROLS_TIMEOUT_MS. For
    // example, a call at t=0 fades at 3200 ms unless a controller visibility change clears the
    // handler first.
    fun startHideTimer() {
        showPlayerControls(isLive)
        handler.postDelayed({
            hidePlayerControls(true)
        }, CONTROLS_TIMEOUT_MS)
    }

    override fun hideSpinner() {

    }

    override fun releaseResources() {

    }

    fun resetPlayer() {

    }

    // Inverts playWhenReady on the attached player. Nothing happens when no player is set.
    fun togglePlayback() {
        player_view.player?.let { it.playWhenReady = !it.playWhenReady }
    }

    // The positive button closes the screen. MATCH_PARENT params make the dialog cover the whole
    // view.
    override fun showError() {
        dialog = buildVideoError(ctx).withPositiveButtonAction { screen.close() }
        dialog?.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        addView(dialog)
    }

    override fun showSpinner() {

    }

    // The extra message is added only when offline downloads are enabled, the item has a cacheKey,
    // and isDownloadComplete returns exactly false. A true or null result leaves the message
    // empty.
    override fun showRetryableNetworkError() {
        val offlineDownloadsEnabled = servicesConfig.isEnabled
        var unfinishedDownloadDialogMsg = ""
        if (offlineDownloadsEnabled) {
            val contentItem = content
            contentItem?.cacheKey?.let {
                val offlineDownloader = OfflineDownloader(context)
                if (offlineDownloader.isDownloadComplete(it) == false) {
                    unfinishedDownloadDialogMsg = ctx.resources
                            .getString(R.string.unfinished_download_dialog_msg)
                }
            }
        }
        dialog = buildNetworkError(ctx, unfinishedDownloadDialogMsg)
                .withPositiveButtonText(ctx.resources.getString(R.string.error_retry))
                .withPositiveButtonAction(::onNetworkErrorRetryButtonClicked)
        dialog?.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        addView(dialog)
    }

    // Cancels any pending hide so it cannot run after detach, and requests normal system UI again.
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        handler.removeCallbacksAndMessages(null)
        requestSystemUiVisibility(ImmersiveMode.Normal.mask)
    }

    // Any system UI visibility change is answered by requesting sticky immersive mode again.
    override fun onWindowSystemUiVisibilityChanged(visible: Int) {
        super.onWindowSystemUiVisibilityChanged(visible)
        requestSystemUiVisibility(ImmersiveMode.StickyImmersive.mask)
    }

    // live_controls are only ever made visible here. Hiding them happens in hideControls.
    override fun showPlayerControls(liveEvent: Boolean) {
        back_button.visibility = View.VISIBLE
        title_txt.visibility = View.VISIBLE
        if (searchConfig.enabled) {
            media_route_button.visibility = View.VISIBLE
        }
        player_view?.showController()
        if (liveEvent) {
            live_controls.visibility = View.VISIBLE
        }
    }

    override fun hidePlayerControls(animate: Boolean) {
        // Nothing is hidden unless isPlaying returns true. A missing player counts as false.
        player_view?.let { simpleExoPlayerView ->
            if (simpleExoPlayerView.player?.isPlaying != true) {
                return@let
            }

            // One shared animation fades the back button, live label and live controls. When it
            // ends, hideControls hides everything, including the title and controller.
            if (animate) {
                val animation = AnimationUtils.loadAnimation(ctx, R.anim.fade_out)
                animation.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {}

                    override fun onAnimationRepeat(animation: Animation) {}

                    override fun onAnimationEnd(animation: Animation) {
                        hideControls()
                    }
                })

                back_button.startAnimation(animation)
                live_txt.startAnimation(animation)
                live_controls.startAnimation(animation)
            } else {
                hideControls()
            }
        }
    }

    override fun setAdMarkers(content: ContentItem) {
        val adMarkers = content.getCuePointTimes().toLongArray()
        // None of the ad markers is marked as played
        val playedAdMarkers = adMarkers.map { false }.toBooleanArray()

        // The count passed is the full array length. For example, two cue point times give two
        // markers and a played array of [false, false].
        exo_progress.applyAdMarkers(adMarkers, playedAdMarkers, adMarkers.size)
    }

    // Ends a live event with a success dialog. Focus is requested on its positive button.
    override fun showEndOfContent() {
        dialog = buildSuccessDialog(ctx)
                .withTitle(ctx.resources.getString(R.string.live_event_ended))
                .withMessage(null)
                .withPositiveButtonAction {
                    // Navigates back past the current screen. Without a screen or navigator, the
                    // button does nothing.
                    screen?.navigator?.let { navigator ->
                        navigator.goBackBefore(navigator.currentScreen())
                    }
                }
        dialog?.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        (dialog?.findViewById<View>(R.id.overlayDialogPositiveButton) as Button).requestFocus()
        addView(dialog)
    }
}
