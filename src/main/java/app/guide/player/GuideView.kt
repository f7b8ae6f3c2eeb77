/*
 * Drives a screen that shows a video player above an expandable guide list, toggling views in the
 * inflated layout in response to calls from a GuideScreen. The init block inflates the layout,
 * picks the requested orientation, arranges views for the current orientation, wires listeners
 * and, when cast is enabled, sets up the route buttons. Player controls cycle between shown and
 * hidden through controlsVisible and a shared Handler, whose pending hide is cleared on each hide
 * and on detach. Guide content is applied after a 250 ms delay, and contentLoaded makes later
 * content updates and selection calls wait the same delay while it is still false.
 */
package app.guide.player

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Handler
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ExpandableListView
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.mediarouter.app.MediaRouteButton

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastContext

import com.google.android.exoplayer2.SimpleExoPlayer
import com.wealthfront.magellan.BaseScreenView

import kotlin.properties.Delegates

import app.R
import app.analytics.FliAnalytics
import q.a.b.auth.AuthLogoUtils
import app.config.getNavigationConfig
import app.config.getChromecastConfig
import app.config.getGuideConfig
import app.video.model.Shelf
import app.prefs.AppPrefs.UserCredentialsPrefs
import app.ui.dialogs.baseActivity
import app.ui.orientation.OrientationDelegate as OrientationRequestDelegate
import app.ui.orientation.OrientationRequester
import app.ui.immersive.ImmersiveMode
import app.ui.immersive.ImmersiveListener as SystemUiVisibilityRequestDelegate
import app.ui.immersive.SystemUiVisibilityRequester
import app.ui.rows2.GuideExpandableAdapter
import app.ui.overlay.OverlayDialog
import app.ui.overlay.buildNetworkError
import app.ui.overlay.buildVideoError
import app.player.overlay.PlayerOverlayView
import app.common.DeviceInfo
import app.view.handler.postDelayed
import app.view.delegate.weakLazy
import app.ads.util.loadSrc

import tv.floatleft.flicore.ui.guide.GuideScreen

/**
 * Only a Context constructor exists, so the lint check for the standard view constructors is
 * suppressed. The class implements the overlay, orientation-request and system-UI-request
 * contracts that the screen and host call into.
 */
@SuppressLint("ViewConstructor")
class GuideView(ctx: Context) : BaseScreenView<GuideScreen>(ctx), PlayerOverlayView, OrientationRequester, SystemUiVisibilityRequester {

    /**
     * Resolves to the host context only if that context implements the orientation delegate
     * interface; otherwise it is null.
     */
    override val orientationRequestDelegate by weakLazy { host as? OrientationRequestDelegate }
    override val systemUiVisibilityRequestDelegate by weakLazy { host as? SystemUiVisibilityRequestDelegate }
    /**
     * The plain Context passed in, used for every inflate, prefs lookup, animation and dialog
     * build here.
     */
    private val host: Context = ctx

    private var guideContent = Shelf()
    private var guideAdapter: GuideExpandableAdapter? = null
    private var isLive = true
    /**
     * Becomes true only inside applyGuideContent's delayed block, after the adapter is set. Until
     * then, showGuideOverlay and setStartIndex post with 250 ms instead of 0.
     */
    private var contentLoaded = false
    /**
     * Set in init and again in updateLayoutForOrientation on each configuration change; read by
     * hideControls, loadVideoSource and applyGuideContent.
     */
    private var isLandscape = false
    /**
     * Carries only the auto-hide posted by scheduleHideControls, so
     * removeCallbacksAndMessages(null) on it leaves the one-off Handlers created elsewhere
     * untouched.
     */
    private var handler = Handler()
    /**
     * Starts true to match the layout's initial state; the touch listener reads it to decide
     * whether a tap hides or shows the controls.
     */
    private var controlsVisible: Boolean = true

    /**
     * The error overlay most recently built and added; onNetworkErrorRetryButtonClicked removes
     * it.
     */
    var dialog: OverlayDialog? = null

    /**
     * Every assignment, even of an unchanged value, re-renders the caption button's icon and
     * description through updateCaptionsButton.
     */
    override var closedCaptionsEnabled: Boolean by Delegates.observable(false) { _, _, newVal ->
        updateCaptionsButton(newVal)
    }

    init {
        // Inflates into this view itself, so every findViewById below searches the inflated
        // layout.
        View.inflate(host, R.layout.lsg_view, this)

        findViewById<RelativeLayout>(R.id.exo_player_controls).visibility = View.GONE

        // With the guide enabled, the user may rotate freely; otherwise the screen is held in
        // landscape, following the sensor between both landscape directions.
        if (getGuideConfig().enabled) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER)
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
        }

        isLandscape =
                resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

        // Must run after isLandscape is known and before the listeners are wired, so the list and
        // logo container start in the state that matches the orientation.
        updateLayoutForOrientation()
        setupListeners()

        // When cast is disabled, the route buttons keep their layout visibility and no CastContext
        // is fetched.
        if (getChromecastConfig().enabled) {
            findViewById<MediaRouteButton>(R.id.media_route_button).visibility =
                    View.VISIBLE
            // This listener only reports an analytics event; CastButtonFactory below attaches the
            // route selection itself.
            findViewById<MediaRouteButton>(R.id.media_route_button).setOnClickListener(
                    CastClickListener)
            CastButtonFactory.setUpMediaRouteButton(host.applicationContext,
                    findViewById<MediaRouteButton>(R.id.media_route_button))
            // The overlay route button gets the same setup as the main one.
            CastButtonFactory.setUpMediaRouteButton(host.applicationContext,
                    findViewById<MediaRouteButton>(R.id.cast_overlay_media_route_button))

            // The ?. chain skips storing the cast context when screen or its baseActivity is null.
            screen?.baseActivity?.apply {
                castContext = CastContext.getSharedInstance(host)
            }
        }

        // The logo loads only when a stored value exists; AuthLogoUtils turns that value into the
        // image URL.
        UserCredentialsPrefs(host).getMvpd()?.let {
            findViewById<ImageView>(R.id.mvpd_logo).loadSrc(
                    AuthLogoUtils.resolveLogoUrl(it))
        }
    }

    companion object {
        /**
         * Used both as the delay for the posted auto-hide and, converted to Int, as the PlayerView
         * controller timeout.
         */
        const val CONTROLS_TIMEOUT_MS = 3200L
    }

    /**
     * The back button is allowed only with the navigation menu disabled, a screen set and
     * navigator.atRoot() false.
     */
    private fun canShowBackButton() = !getNavigationConfig().navigationMenu.enabled
            && screen != null && !screen.navigator.atRoot()

    /**
     * Posts an animated hide after 3200 ms. Because hidePlayerControls clears the handler first,
     * any hide that runs, whether from the timer or a tap, drops every other pending one.
     */
    private fun scheduleHideControls() =
            handler.postDelayed(
                    { hidePlayerControls(true) },
                    CONTROLS_TIMEOUT_MS
            )

    /**
     * Swaps the icon and appends " enabled" or " disabled" to the localized subtitle description,
     * so accessibility services announce the state.
     */
    private fun updateCaptionsButton(enabled: Boolean) {
        if (enabled) {
            findViewById<ImageButton>(
                    R.id.cc_toggle_button).setImageResource(
                    R.drawable.icon_closed_captioning_active)
            findViewById<ImageButton>(
                    R.id.cc_toggle_button).contentDescription =
                    resources.getString(R.string.subtitle_description) + " enabled"
        } else {
            findViewById<ImageButton>(
                    R.id.cc_toggle_button).setImageResource(
                    R.drawable.icon_closed_captioning_default)
            findViewById<ImageButton>(
                    R.id.cc_toggle_button).contentDescription =
                    resources.getString(R.string.subtitle_description) + " disabled"
        }
    }

    /**
     * Recomputes isLandscape and toggles views. Landscape hides the list, player frame and logo
     * container; portrait shows the list, and shows the logo container only when a stored value
     * exists.
     */
    private fun updateLayoutForOrientation() {
        isLandscape =
                resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

        isLandscape.apply {
            if (this) {
                findViewById<ExpandableListView>(
                        R.id.guide_expandableListView).visibility =
                        View.GONE

                findViewById<View>(
                        R.id.guide_player_frame).visibility =
                        View.GONE
                findViewById<RelativeLayout>(
                        R.id.mvpd_logo_container).visibility =
                        View.GONE
            } else {
                findViewById<ExpandableListView>(
                        R.id.guide_expandableListView).visibility =
                        View.VISIBLE

                // Without a stored value, the container keeps its current visibility, so a switch
                // from landscape to portrait leaves it GONE.
                UserCredentialsPrefs(host).getMvpd()?.let {
                    findViewById<RelativeLayout>(
                            R.id.mvpd_logo_container).visibility =
                            View.VISIBLE
                }
            }

            // This runs after both branches, so the player frame ends up GONE in either
            // orientation.
            findViewById<View>(
                    R.id.guide_player_frame).visibility =
                    View.GONE
        }
    }

    private fun setupListeners() {
        // On ACTION_DOWN, shown controls are hidden without animation, and hidden controls are
        // brought back through onVideoEnded.
        findViewById<PlayerView>(
                R.id.guide_player_view).setOnTouchListener { _, ev ->
            if (ev.action == MotionEvent.ACTION_DOWN) {
                if (controlsVisible) {
                    hidePlayerControls(false)
                } else {
                    onVideoEnded()
                }
            }
            // Returning true consumes every touch, so the PlayerView's own onTouchEvent never runs
            // for them.
            true
        }

        // The back button, the cast overlay back button and the no-stream confirm button all close
        // the screen.
        findViewById<ImageButton>(R.id.guide_back_button).setOnClickListener {
            screen.close()
        }

        if (getChromecastConfig().enabled) {
            findViewById<ImageButton>(
                    R.id.cast_overlay_back_button).setOnClickListener {
                screen.close()
            }
        }

        // Flipping the observable flag redraws the button; the new value is then passed to the
        // screen.
        findViewById<ImageButton>(R.id.cc_toggle_button).setOnClickListener {
            closedCaptionsEnabled = !closedCaptionsEnabled
            screen.updateCaptionsState(closedCaptionsEnabled)
        }

        findViewById<PlayerView>(R.id.guide_player_view).apply {
            setControllerShowTimeoutMs(CONTROLS_TIMEOUT_MS.toInt())
        }

        findViewById<Button>(R.id.no_live_stream_confirm).setOnClickListener {
            screen.close()
        }
    }

    override fun setControlsLocked(isLocked: Boolean) {
        if (isLocked) {
            findViewById<RelativeLayout>(R.id.cast_overlay).visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.guide_overlay).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.guide_live_controls).visibility =
                View.GONE
        } else {
            findViewById<RelativeLayout>(R.id.cast_overlay).visibility = View.GONE
            findViewById<FrameLayout>(R.id.guide_overlay).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.guide_live_controls).visibility =
                View.VISIBLE
        }
    }

    /**
     * Shows the controls: marks them visible, schedules the auto-hide, allows the menu, and
     * reveals the back button (when canShowBackButton permits), the title, the live controls and
     * the route button.
     */
    override fun onVideoEnded() {
        controlsVisible = true

        scheduleHideControls()

        screen.baseActivity?.menuPresenter?.shouldShowMenu = true

        if (canShowBackButton()) {
            findViewById<ImageButton>(R.id.guide_back_button).visibility = View.VISIBLE
        }
        findViewById<TextView>(R.id.guide_title_txt).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.guide_live_controls).visibility =
                View.VISIBLE

        if (getChromecastConfig().enabled) {
            findViewById<MediaRouteButton>(R.id.media_route_button).visibility =
                    View.VISIBLE
        }
    }

    /**
     * Clears controlsVisible and every pending callback on the shared handler before deciding
     * whether anything is hidden.
     */
    override fun hidePlayerControls(animate: Boolean) {
        controlsVisible = false

        handler.removeCallbacksAndMessages(null)

        val playerView = findViewById<PlayerView>(R.id.guide_player_view)
        // Nothing is hidden unless a player is attached and its isPlaying check passes. controlsVisible
        // is already false by then, so the next tap goes to onVideoEnded.
        if (playerView != null && playerView.player != null && playerView.player!!.isPlaying) {
            // An animated hide fades only the back button; the other views become INVISIBLE
            // together when that fade ends.
            if (animate) {
                val fadeOut = AnimationUtils.loadAnimation(host, R.anim.fade_out)
                fadeOut.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {}
                    override fun onAnimationEnd(animation: Animation) {
                        hideControls()
                    }

                    override fun onAnimationRepeat(animation: Animation) {}
                })
                findViewById<ImageButton>(
                        R.id.guide_back_button).startAnimation(
                        fadeOut)
            } else {
                hideControls()
            }
        }
    }

    /**
     * INVISIBLE keeps the hidden views' space, so the layout does not shift when they return. The
     * menu is suppressed only in landscape.
     */
    private fun hideControls() {
        if (isLandscape) {
            screen.baseActivity?.menuPresenter?.shouldShowMenu = false
        }
        findViewById<ImageButton>(
                R.id.guide_back_button).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.guide_title_txt).visibility =
                View.INVISIBLE
        findViewById<RelativeLayout>(
                R.id.guide_live_controls).visibility = View.INVISIBLE

        if (getChromecastConfig().enabled) {
            findViewById<MediaRouteButton>(
                    R.id.media_route_button).visibility = View.INVISIBLE
        }
    }

    /**
     * Builds the video error overlay sized to fill this view and adds it; its positive button
     * closes the screen.
     */
    override fun showPlayerControls() {
        dialog = buildVideoError(host)
                .withPositiveButtonAction { screen.close() }
                .apply {
                    layoutParams = RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
                }

        dialog?.also { addView(it) }
    }

    /**
     * Adapts the screen to the content, then attaches the player. The nav menu is hidden in
     * landscape, sticky immersive mode is requested, the surface is pinned to the top in portrait,
     * and live content hides the timebar and playback controls.
     */
    override fun loadVideoSource(player: SimpleExoPlayer?, content: Shelf) {
        if (isLandscape) screen?.hideNavigationMenu() else screen?.showNavigationMenu()

        requestSystemUiVisibility(ImmersiveMode.StickyImmersive.mask)
        guideContent = content

        if (DeviceInfo.isPortrait(context)) {
            // Pin the video surface to the top of the player
            (findViewById<PlayerView>(
                    R.id.guide_player_view).findViewById<AspectRatioFrameLayout>(
                    R.id.exo_content_frame).layoutParams as? FrameLayout.LayoutParams)?.apply {
                gravity = Gravity.TOP
            }?.also {
                // Reassigning the params makes the content frame re-lay out with the new gravity.
                findViewById<PlayerView>(
                        R.id.guide_player_view).findViewById<AspectRatioFrameLayout>(
                        R.id.exo_content_frame).layoutParams =
                        it
            }
        }

        findViewById<PlayerView>(R.id.guide_player_view).player = player
        findViewById<PlayerView>(R.id.guide_player_view).requestFocus()
        // Read right below to choose between the live and on-demand control states.
        isLive = content.videoInfo.isLive

        if (canShowBackButton()) {
            findViewById<ImageButton>(R.id.guide_back_button).visibility = View.VISIBLE
        }

        if (isLive) {
            findViewById<LinearLayout>(R.id.exo_player_timebar).visibility =
                    View.INVISIBLE
            findViewById<LinearLayout>(R.id.exo_player_playback_controls).visibility =
                    View.INVISIBLE
            findViewById<TextView>(R.id.guide_live_txt).visibility = View.VISIBLE
        } else {
            // For on-demand content only the live label is hidden; the timebar and playback
            // controls are not changed here.
            findViewById<TextView>(R.id.guide_live_txt).visibility = View.GONE
        }
    }

    /**
     * The bottom spacing is the nav menu item height in pixels when a bottom menu is shown,
     * otherwise 0. For example, a dimension resolving to 147.5 px gives 147 after toInt.
     */
    fun applyGuideContent(content: Shelf) {
        val extraPadding = if (getNavigationConfig().navigationMenu.enabled
                        && getNavigationConfig().navigationMenu.isBottomMenuVisible)
            host.resources.getDimension(R.dimen.nav_menu_item_height).toInt()
        else 0

        if (isLandscape) {
            findViewById<TextView>(R.id.guide_live_txt).apply {
                // The bottom padding is set to the menu height. Left, top and right are reset
                // to 0.
                setPadding(0, 0, 0, extraPadding)
            }
        }

        // The cast requires the list to sit in a RelativeLayout. The margins change now, but they
        // only take effect when the params are reassigned in the delayed block.
        val params = findViewById<ExpandableListView>(
                R.id.guide_expandableListView).layoutParams as RelativeLayout.LayoutParams

        params.setMargins(0, 0, 0, extraPadding)

        // After 250 ms the params are reassigned, a new adapter is built from content.content, and
        // contentLoaded turns true.
        Handler().postDelayed(250L) {
            findViewById<ExpandableListView>(R.id.guide_expandableListView).layoutParams =
                params
            guideAdapter = GuideExpandableAdapter(host, content.content)
            findViewById<ExpandableListView>(R.id.guide_expandableListView).setAdapter(
                    guideAdapter)
            contentLoaded = true
        }
    }

    /**
     * Forwards new content to the existing adapter, waiting 250 ms if applyGuideContent's block
     * has not run yet; if guideAdapter is still null then, nothing happens.
     */
    override fun showGuideOverlay(content: Shelf) {
        Handler().postDelayed(if (!contentLoaded) 250 else (0).toLong()) {
            guideAdapter?.setGuideContent(
                    content.content)
        }
    }

    /**
     * Removes the current overlay before asking the screen to retry.
     */
    private fun onNetworkErrorRetryButtonClicked() {
        removeView(dialog)
        screen.onNetworkErrorRetry()
    }

    /**
     * Shows the no-live-stream panel and its confirm button, which closes the screen.
     */
    override fun showLoadingIndicator() {
        findViewById<LinearLayout>(R.id.no_live_stream).visibility = View.VISIBLE
        findViewById<Button>(R.id.no_live_stream_confirm).visibility = View.VISIBLE
    }

    /**
     * Reveals the no-guide panel.
     */
    override fun hideOverlays() {
        findViewById<LinearLayout>(R.id.no_guide).visibility = View.VISIBLE
    }

    /**
     * Adds a full-size network error overlay whose retry button calls
     * onNetworkErrorRetryButtonClicked.
     */
    override fun onPlaybackStarted() {
        dialog = buildNetworkError(host)
                .withPositiveButtonText(host.resources.getString(
                        R.string.error_retry))
                .withPositiveButtonAction(::onNetworkErrorRetryButtonClicked).apply {
                    layoutParams = RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
                }

        dialog?.also { addView(it) }
    }

    override fun setStartIndex(index: Int) {
        // Scrolls the list so the flat position index sits at the top edge with offset 0, waiting
        // 250 ms while content is not yet loaded.
        Handler().postDelayed(if (!contentLoaded) 250 else (0).toLong()) {
            findViewById<ExpandableListView>(
                    R.id.guide_expandableListView).setSelectionFromTop(index, 0)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // After init, this is the only place isLandscape and the orientation-dependent views are
        // refreshed.
        updateLayoutForOrientation()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancels any pending auto-hide so it cannot run after detach, then asks for normal system
        // UI again.
        handler.removeCallbacksAndMessages(null)
        requestSystemUiVisibility(ImmersiveMode.Normal.mask)
    }

    override fun onWindowSystemUiVisibilityChanged(visible: Int) {
        super.onWindowSystemUiVisibilityChanged(visible)
        // Any system UI visibility change, such as the bars reappearing, re-requests sticky
        // immersive mode.
        requestSystemUiVisibility(ImmersiveMode.StickyImmersive.mask)
    }

    /**
     * A stateless singleton listener that only records a cast button analytics event.
     */
    private object CastClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            FliAnalytics.reportAdapter.trackSub("/Cast Button", "Cast Button")
        }
    }
}
