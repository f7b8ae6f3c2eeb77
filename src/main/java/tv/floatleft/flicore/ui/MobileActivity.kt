/*
 * Hosts the mobile UI in a single activity. It drives the toolbar from Magellan navigation
 * callbacks, wires the Cast button and its state listener, shows the TV provider logo and reacts
 * to deep links. onCreate builds the toolbar and the Cast listener. onResume registers that
 * listener, subscribes to the application's provider stream and checks the intent for a deep link,
 * and onPause ends that subscription. onNavigate swaps the toolbar's navigation icon, logo and
 * title between root and inner screens, and keeps screenName so the back icon can tell when
 * Options was opened from the toolbar. InAppUpdater receives the creation, resume and
 * activity-result calls.
 */
package tv.floatleft.flicore.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import app.R
import app.analytics.FliAnalytics
import app.analytics.event.ChromeCastEvent
import q.a.b.auth.AuthLogoUtils
import app.common.InAppUpdater
import app.ads.util.getResourceDrawable
import app.ads.util.isVisibleOnScreen
import app.config.getConfig
import app.config.getItemsConfig
import app.config.getNavigationConfig
import app.config.getChromecastConfig
import app.config.getDownloadsConfig
import app.labels.Labels
import app.offline.download.GlobalDownloadProgressBarView
import app.ui.player.settings.PlayerSettings as ScreenPresenterContract
import app.player.controls.PlayerControls
import app.ui.player.core.PlayerFactory as ContentNavigator
import app.ui.header.HeaderProvider as AdapterHolder
import app.video.screen.VideoPlayerView
import app.ui.base.BaseActivity
import app.ui.mvp.base.BasePresenter
import app.ui.menu.legal.presenter.LegalPresenter
import app.ui.menu.legal.view.LegalView
import app.navigation.ScreenType
import app.ui.overlay.OverlayWebView
import app.video.model.MvpdProvider
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastState
import com.google.android.gms.cast.framework.CastStateListener
import com.google.android.gms.cast.framework.IntroductoryOverlay
import kotlinx.android.synthetic.main.activity_mobile.*
import com.wealthfront.magellan.ActionBarConfig
import com.wealthfront.magellan.Screen
import com.wealthfront.magellan.NavigationType
import com.wealthfront.magellan.support.SingleActivity.getNavigator
import rx.Observer
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import tv.floatleft.flicore.ui.home.HomeScreen
import tv.floatleft.flicore.ui.menu.options.OptionsScreen

class MobileActivity : BaseActivity() {

    /**
     * Intro overlay shown over the Cast button, or null. The dismiss listener sets it back to
     * null, and each new show removes the previous overlay first.
     */
    var castOverlay: IntroductoryOverlay? = null
    /**
     * Subscription to the application's navigationSubject. It is created in each onResume when tve
     * is on and is ended in onPause.
     */
    var subscription: Subscription? = null
    /**
     * Set to ScreenType.OptionsScreen.name when the toolbar opens Options, or to the root screen's
     * class name when the options button is hidden. On inner screens it chooses options_back over
     * back.
     */
    private var screenName: String? = null
    /**
     * Update helper that gets startUpdateFlow in onCreate, resumeInstallCheck in onResume and the
     * request and result codes of every activity result.
     */
    val activityDelegate = InAppUpdater(this)
    override fun getDefaultOrientation(): Int = 7

    /**
     * Runs on each navigation with the new screen's action bar settings. A null config leaves the
     * toolbar as it was after the super call.
     */
    override fun onNavigate(screen: ActionBarConfig?) {
        super.onNavigate(screen)
        val navigator = getNavigator()
        screen?.let { newScreen ->
            if (newScreen.visible()) {
                showToolbar(newScreen.animated())
            } else {
                hideToolbar(newScreen.animated())
            }
            // On the root screen the search and options icons are shown. Then either the logo
            // replaces the navigation icon, or the tinted options icon becomes the navigation
            // button.
            if (getNavigator().atRoot()) {
                showToolbarIcons()
                if (getNavigationConfig().getHomeConfig().hidesOptionsButton()) {
                    screenName = navigator.currentScreen().javaClass.simpleName
                    val logoImage = resources.getIdentifier("toolbar_logo", "drawable", packageName)
                    toolbar_logo.setImageResource(logoImage)
                    toolbar_logo.tag = logoImage
                    toolbar.navigationIcon = null
                    toolbar.navigationContentDescription = null
                } else {
                    screenName = null
                    toolbar.setNavigationIcon(R.drawable.navigation_icon)
                    toolbar.navigationIcon?.setTint(ContextCompat.getColor(applicationContext, R.color.navigation_icon_color))
                    toolbar.navigationContentDescription = resources.getString(R.string.options_toolbar_title)
                }
                updateToolbarHeader()
            } else {
                // On an inner screen the icons are hidden and the navigation button becomes back.
                // The logo stays only when the config asks for it. Otherwise the activity title is
                // shown, which also hides the logo.
                hideToolbarIcons()
                if (screenName == ScreenType.OptionsScreen.name) {
                    toolbar.setNavigationIcon(R.drawable.options_back)
                } else {
                    toolbar.setNavigationIcon(R.drawable.back)
                }
                toolbar.navigationIcon?.setTint(ContextCompat.getColor(applicationContext, R.color.navigation_icon_color))
                toolbar.navigationContentDescription = resources.getString(R.string.back)
                if (getConfig().showsLogoOnInnerScreens()) {
                    toolbar_logo.visibility = View.VISIBLE
                } else {
                    setToolbarTitle(true, title as String)
                }
            }
            // The listener is set again on every navigation. At root it opens Options, unless the
            // button is hidden, and marks screenName so the next inner-screen pass shows
            // options_back. Elsewhere the current screen may consume back before the navigator
            // pops.
            toolbar.setNavigationOnClickListener { v ->
                if (navigator.atRoot()) {
                    if (!getNavigationConfig().getHomeConfig().hidesOptionsButton()) {
                        navigator.goTo(OptionsScreen())
                        FliAnalytics.reportAdapter.setPath("Options Click").setTitle("").track()
                        applyToolbarBackground(R.drawable.options_toolbar_background)
                        toolbar.setNavigationIcon(R.drawable.options_back)
                        screenName = ScreenType.OptionsScreen.name
                    }
                } else {
                    if (!navigator.currentScreen().handleBack()) {
                        navigator.goBack()
                    }
                }
            }
        }
    }

    private fun getActionBarSize(): Int {
        var actionBarHeight = 0
        val value = TypedValue()
        // Resolves the theme's actionBarSize to pixels. When the theme lacks the attribute the
        // height stays 0, and the hide animation does not move the toolbar.
        if (theme.resolveAttribute(androidx.appcompat.R.attr.actionBarSize, value, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(value.data, resources.displayMetrics)
        }
        return actionBarHeight
    }

    /**
     * The parameter carries animated(). The animated path slides the toolbar up by its height
     * (56dp at density 3 gives y = -168px) and sets GONE, freeing its layout space. The other path
     * sets INVISIBLE, which keeps that space.
     */
    private fun hideToolbar(isPlaying: Boolean) {
        if (isPlaying) {
            val toolbarHeight = getActionBarSize()
            toolbar.animate().y(-toolbarHeight.toFloat()).start()
            toolbar.visibility = View.GONE
        } else {
            toolbar.visibility = View.INVISIBLE
        }
    }

    private fun hideToolbarIcons() {
        search_icon.visibility = View.GONE
        options_icon.visibility = View.GONE
    }

    private fun applyToolbarBackground(drawableResId: Int) {
        toolbar.setBackgroundResource(drawableResId)
    }

    /**
     * Called once from onCreate, before any Cast or download setup. It installs the toolbar as the
     * action bar with its own title and home hidden. It tags the logo view with the drawable id,
     * which is 0 when the resource is missing. It attaches click listeners only for the enabled
     * icons.
     */
    private fun setupToolbar() {
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayShowHomeEnabled(false)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        toolbar_title.text = resources.getString(R.string.home)
        val logoImage = resources.getIdentifier("toolbar_logo", "drawable", packageName)
        toolbar_logo.setImageResource(logoImage)
        toolbar_logo.tag = logoImage

        if (getNavigationConfig().searchEnabled) {
            search_icon.setOnClickListener(SearchClickListener)
        }

        if (getNavigationConfig().optionsEnabled) {
            options_icon.setOnClickListener(OptionsClickListener)
        }
    }

    private fun showToolbar(isPlaying: Boolean) {
        // The toolbar is made visible before the slide back to y = 0 so that the animation is
        // seen. The plain path only restores visibility, because INVISIBLE left the toolbar in
        // place.
        if (isPlaying) {
            toolbar.visibility = View.VISIBLE
            toolbar.animate().y(0.0f).start()
        } else {
            toolbar.visibility = View.VISIBLE
        }
    }

    private fun updateToolbarHeader() {
        // The logo view's tag holds the drawable id of the logo, 0 when none was found
        val logoVisible = toolbar_logo.tag as Int != 0
        // When a logo was found, the logo replaces the title. Otherwise the title shows the home
        // string in upper case, so "Home" becomes "HOME".
        if (logoVisible) {
            setToolbarLogoVisible(true)
        } else {
            setToolbarTitle(true, resources.getString(R.string.home))
        }
    }

    /**
     * Called on every Cast state change except NO_DEVICES_AVAILABLE. It drops any overlay already
     * shown and builds a new one only when the button is on screen.
     */
    private fun showCastIntroOverlay() {
        castOverlay?.remove()
        if (media_route_button != null) {
            val mediaRouteButton = media_route_button
            if (mediaRouteButton.isVisibleOnScreen()) {
                // Posted to the calling thread's looper, so the overlay is built after the current
                // message finishes. setSingleTime asks the Cast framework to show it only once.
                Handler().post(
                        object : Runnable {
                            override fun run() {
                                castOverlay = IntroductoryOverlay.Builder(this@MobileActivity, media_route_button)
                                        .setTitleText("Introducing Cast")
                                        .setOverlayColor(R.color.cast_introductory_overlay_color)
                                        .setSingleTime()
                                        .setOnOverlayDismissedListener(
                                                object : IntroductoryOverlay.OnOverlayDismissedListener {
                                                    override fun onOverlayDismissed() {
                                                        castOverlay = null
                                                    }
                                                })
                                        .build()
                                castOverlay?.show()
                            }
                        })
            }
        }
    }

    private fun showToolbarIcons() {
        if (getNavigationConfig().searchEnabled) {
            search_icon.visibility = View.VISIBLE
        }
        if (getNavigationConfig().optionsEnabled) {
            options_icon.visibility = View.VISIBLE
        }
    }

    /**
     * The logo and the title exclude each other: showing one hides the other. The hide branches do
     * not call back, so each pair of calls ends after two steps.
     */
    private fun setToolbarLogoVisible(isVisible: Boolean) {
        if (isVisible) {
            toolbar_logo.visibility = View.VISIBLE
            setToolbarTitle(false)
        } else {
            toolbar_logo.visibility = View.GONE
        }
    }

    @SuppressLint("DefaultLocale")
    private fun setToolbarTitle(isVisible: Boolean, title: String? = null) {
        if (isVisible) {
            toolbar_title.visibility = View.VISIBLE
            if (title != null) {
                toolbar_title.text = title.toUpperCase()
            }
            setToolbarLogoVisible(false)
        } else {
            toolbar_title.visibility = View.GONE
        }
    }

    /**
     * The argument names a drawable that getResourceDrawable resolves. The tag keeps that name so
     * the provider observer in onResume knows an icon was placed and does not hide it. Null hides
     * the icon and clears the tag.
     */
    override fun replaceToolbarProviderIcon(imageUrl: String?) {
        if (imageUrl != null) {
            provider_icon.setImageResource(imageUrl.getResourceDrawable(applicationContext)!!)
            provider_icon.tag = imageUrl
            provider_icon.visibility = View.VISIBLE
        } else {
            provider_icon.visibility = View.GONE
            provider_icon.tag = null
        }
    }

    /**
     * This activity supplies none of these hooks to BaseActivity.
     */
    override fun getHeaderProvider(): AdapterHolder? = null
    override fun getPlayerSettings(): ScreenPresenterContract? = null
    override fun getToolbarPresenter(): BasePresenter<LegalView, LegalPresenter>? = null
    override fun getPlayerFactory(): ContentNavigator? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the request and result codes reach the updater; the returned data is not passed on.
        activityDelegate.onActivityResult(requestCode, resultCode)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The toolbar is set up first because onNavigate and updateToolbarHeader read the logo tag
        // set here.
        setupToolbar()

        if (getChromecastConfig().enabled) {
            // Cast support runs only when configured. The click listener reports the tap,
            // CastButtonFactory lets the button open the route picker, and the state listener
            // built here is registered in onResume.
            media_route_button.visibility = View.VISIBLE
            media_route_button.setOnClickListener(CastButtonClickListener)
            CastButtonFactory.setUpMediaRouteButton(applicationContext, media_route_button)
            castStateListener = object : CastStateListener {
                override fun onCastStateChanged(newState: Int) {
                    if (newState != CastState.NO_DEVICES_AVAILABLE) {
                        showCastIntroOverlay()
                    }
                    // Labels.currentLabel holds the last connection state seen, so each transition
                    // is tracked once. CONNECTED after off sends one connect event, and a repeated
                    // CONNECTED sends none. NOT_CONNECTED after on sends one disconnect event.
                    // Other states leave the label unchanged.
                    when (newState) {
                        CastState.NO_DEVICES_AVAILABLE -> {
                            Labels.currentLabel = Labels.offLabel
                        }

                        CastState.NOT_CONNECTED -> {
                            if (Labels.currentLabel == Labels.onLabel) {
                                //disconnected
                                FliAnalytics.track(ChromeCastEvent(Labels.disconnectLabel))
                            }
                            Labels.currentLabel = Labels.offLabel
                        }

                        CastState.CONNECTED -> {
                            if (Labels.currentLabel == Labels.offLabel) {
                                //connected
                                FliAnalytics.track(ChromeCastEvent(Labels.connectLabel))
                            }
                            Labels.currentLabel = Labels.onLabel
                        }
                    }
                }
            }


            // castContext and castSession belong to BaseActivity. castSession holds the session
            // that is current at creation.
            castContext = CastContext.getSharedInstance(this)
            val sessionManager = castContext.sessionManager
            castSession = sessionManager.currentCastSession
        }

        if (getDownloadsConfig().isEnabled && getDownloadsConfig().isGlobalProgressBar) {
            // When downloads and the global bar are both enabled, the progress view is laid over
            // the root container inside the generic overlay frame.
            findViewById<FrameLayout>(R.id.generic_overlay_frame).addView(GlobalDownloadProgressBarView(this, findViewById(R.id.rootContainer), getNavigator()))
        }
        activityDelegate.startUpdateFlow()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // When configured, back on Home opens the close dialog and returns true, so the default
        // back handling never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && getNavigationConfig().getHomeConfig().handlesBackOnHome()
                && getNavigator().currentScreen() is HomeScreen) {
            menuPresenter.showCloseDialog()
            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    override fun onNewIntent(intent: Intent?) {
        // Copies only the new link into the existing intent, because getIntent still returns the
        // first intent. This must happen before the deep-link check below.
        this.intent.data = intent?.data
        super.onNewIntent(intent)
        // A link sent to the running activity comes with no onResume after it: the same check here
        if (lifecycle.currentState.isAtLeast(androidx.lifecycle.Lifecycle.State.RESUMED)) goBackToRootForDeepLink()
    }

    override fun onPause() {
        super.onPause()
        // Ends the subscription made in onResume, so the observer stops updating provider_icon
        // while the activity is paused. The next onResume creates a fresh one.
        if (subscription == null || !subscription?.isUnsubscribed()!!) {
            subscription?.unsubscribe()
            subscription = null
        }
    }

    @SuppressLint("DefaultLocale")
    override fun onResume() {
        super.onResume()

        if (getChromecastConfig().enabled) {
            // The listener is removed before it is added because onResume runs on every return to
            // the activity, and adding alone would register it again. It exists here because
            // onCreate builds it under the same config check.
            castContext.removeCastStateListener(castStateListener!!)
            castContext.addCastStateListener(castStateListener!!)
        }

        if (getItemsConfig().tve) {
            // Provider updates are delivered on the main thread because onNext touches toolbar
            // views.
            subscription = mainApplication.navigationSubject?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribeOn(Schedulers.immediate())
                    ?.subscribe(object : Observer<MvpdProvider> {
                        override fun onError(e: Throwable?) {
                            // Under Rx rules an error ends this subscription. Later provider
                            // changes are then not seen until the next onResume.
                            e?.printStackTrace()
                        }

                        override fun onNext(provider: MvpdProvider?) {
                            val authenticationManager = authService
                            // The logo is shown only to an authenticated user when
                            // showProviderIcon is on. With no known provider list, a one-item list
                            // is built from the emitted provider's id, name and logo.
                            if (authenticationManager != null && authenticationManager.isAuthenticated && getItemsConfig().showProviderIcon) {
                                val providers = if (mvpdProviders.isNullOrEmpty() && provider != null) {
                                    listOf<MvpdProvider>(MvpdProvider(provider.id, provider.displayName, provider.logoUrl))
                                } else {
                                    mvpdProviders
                                }
                                AuthLogoUtils.showAuthAppLogo(providers, provider, provider_icon,
                                        this@MobileActivity)
                                // When the provider has a click URL, the icon opens it in an
                                // OverlayWebView inside generic_overlay_frame. Each tap adds a new
                                // view.
                                if (provider?.logoUrlClick != null) {
                                    provider_icon.isClickable = true
                                    provider_icon.setOnClickListener ( object : View.OnClickListener  {
                                        override fun onClick(view: View?) {
                                            val overlayWebView = OverlayWebView(this@MobileActivity.applicationContext, provider.logoUrlClick!!)
                                            generic_overlay_frame.addView(overlayWebView);
                                        }
                                    })
                                }
                            } else {
                                // When no provider logo is shown, the icon is hidden only if
                                // replaceToolbarProviderIcon has not placed one, which it marks
                                // through the tag.
                                if (provider_icon.tag == null) {
                                    provider_icon.visibility = View.GONE
                                }
                            }
                        }

                        override fun onCompleted() {

                        }
                    })

            // The stored provider is pushed after subscribing, so the new observer shows it at
            // once instead of waiting for the next change.
            val existingAuthenticatedProvider = mainApplication.navigationState
            if (existingAuthenticatedProvider != null) {
                mainApplication.navigationSubject?.onNext(existingAuthenticatedProvider)
            }
        }

        // Runs on every resume, so a link that started or reopened the activity is handled.
        goBackToRootForDeepLink()

        activityDelegate.resumeInstallCheck()
    }

    /** A deep link of the app's scheme sends the navigator back to root, where Home opens the linked item. */
    private fun goBackToRootForDeepLink() {
        if (getConfig().deepLinkingEnabled) {
            getIntent()?.data?.let { intentData ->
                val scheme = intentData.scheme
                if (scheme != null) {
                    if (!(scheme.isEmpty()) && scheme.toLowerCase() == resources.getString(R.string.deepLinkHost).toLowerCase()) {
                        getNavigator().goBackToRoot(NavigationType.NO_ANIM)
                    }
                }
            }
        }
    }

    /**
     * This activity builds no player controls.
     */
    override fun createPlayerControls(createAccountScreen: Screen<VideoPlayerView>): PlayerControls? {
        return null
    }

}
