/*
 * Hosts a Magellan single-activity app. It picks the root screen from the items and navigation
 * config, replaces screens when menu options are chosen, and hands login, device-linking and
 * purchase requests to the application's client config, passing each result to the caller's
 * callback. onCreate inflates the layout, creates the dialog controller and binds the menu
 * presenter. onResume starts the TV-provider, session, ads, live-status, license and download
 * work, then reads the last-status prefs that onPause and onUserLeaveHint wrote to tell whether
 * the previous process ended abruptly. Loading and splash overlays are switched through delayed
 * boolean properties, and background images cross-fade through a stack of ImageViews.
 */
package app.ui.base

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Process
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import com.amazon.device.iap.model.Receipt
import com.amazon.device.iap.model.UserData
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.CastStateListener
import com.google.android.gms.cast.framework.SessionManagerListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import jp.wasabeef.glide.transformations.BlurTransformation
import com.wealthfront.magellan.ActionBarConfig
import com.wealthfront.magellan.NavigationListener
import com.wealthfront.magellan.Navigator as MagellanNavigator
import com.wealthfront.magellan.Screen
import com.wealthfront.magellan.support.SingleActivity
import com.zeugmasolutions.localehelper.LocaleHelper
import com.zeugmasolutions.localehelper.LocaleHelperActivityDelegateImpl
import app.base.MainApplication as BaseApplication
import app.R
import app.base.EventBus as RxBus
import ads.AdManager as AdsManager
import app.analytics.FliAnalytics
import ads.tracking.AccessLevel
import q.a.b.auth.AuthService
import q.a.b.auth.LinkInfo
import q.a.b.auth.UserCredentials
import app.config.FLIConfigManager as ConfigManager
import app.config.getAdsConfig
import app.config.getAnalyticsConfig
import app.config.getConfig
import app.config.getItemsConfig
import app.config.getLiveConfig
import app.config.getNavigationConfig
import app.config.getPrivacyConfig
import app.config.getDownloadsConfig
import app.config.getThemeConfig
import app.net.Preferences as PaywallCounter
import app.video.model.Card
import app.video.model.MediaService as ITveRepository
import app.video.model.ContentItem2 as MediaItem
import app.video.model.MvpdProvider
import app.video.model.Shelf
import app.prefs.AppPrefs.LastStatusPrefs
import app.offline.download.ToggleState as DownloadEvent
import app.offline.download.OfflineDownloader
import app.privacy.PrivacyConsent
import app.ui.TransitionHolder
import app.ui.immersive.ImmersiveListener
import app.ui.mvp.base.BasePresenter
import app.ui.mvp.base.clearBound
import app.ui.mvp.base.notifyBoundValue
import app.ui.base.orientation.OrientationAware
import app.ui.orientation.OrientationDelegate
import app.ui.header.HeaderProvider
import app.navigation.Navigator
import app.navigation.ScreenType
import app.navigation.bridge.ScreenDefinition
import app.navigation.bridge.BridgeNavigator.Companion as ScreenLauncher
import app.navigation.menu.MenuPresenter
import app.ui.overlay.createDialog
import app.ui.overlay.OverlayDialogController as OverlayController
import app.ui.overlay.OverlayDialog
import app.ui.player.core.PlayerFactory
import app.video.screen.VideoPlayerView as PlayerView
import app.player.controls.PlayerControls
import app.ui.player.settings.PlayerSettings
import q.a.b.r.splash.SplashView
import app.ui.menu.legal.presenter.LegalPresenter as ToolbarModel
import app.ui.menu.legal.view.LegalView as ToolbarView
import app.video.screen.VideoScreen
import app.common.DeviceInfo
import app.ads.util.addMinutes
import app.view.delegate.debounce as delayed
import app.view.handler.postDelayed
import app.ads.util.loadSrc as loadImage
import app.logging.logPrint
import tv.floatleft.flicore.config.FLIConfigModel
import tv.floatleft.flicore.services.CleanerService
import tv.floatleft.flicore.services.FirebaseService
import tv.floatleft.flicore.ui.account.AccountScreen
import tv.floatleft.flicore.ui.channels.ChannelsScreen
import tv.floatleft.flicore.ui.content.ContentScreen
import tv.floatleft.flicore.ui.custom.dialog.loading.LoadingDialog
import tv.floatleft.flicore.ui.grid.GridScreen
import tv.floatleft.flicore.ui.guide.GuideScreen
import tv.floatleft.flicore.ui.home.HomeScreen
import tv.floatleft.flicore.ui.iap.paywall.PaywallScreen
import tv.floatleft.flicore.ui.menu.options.OptionsScreen
import tv.floatleft.flicore.ui.navigationmenu.view.NavigationMenuListView
import tv.floatleft.flicore.ui.search.SearchScreen
import tv.floatleft.flicore.ui.secondGrid.SecondGridScreen
import tv.floatleft.flicore.ui.secondhomescreen.SecondHomeScreen
import tv.floatleft.flicore.ui.simpleGuide.SimpleGuideScreen
import tv.floatleft.flicore.ui.springboard.movie.MovieSpringboardScreen
import tv.floatleft.flicore.ui.subcategory.SubcategoryScreen
import tv.floatleft.flicore.ui.usermedia.UserMediaScreen
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import kotlin.properties.Delegates
import rx.Observer
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subjects.BehaviorSubject

/**
 * Subclasses supply the player, header, toolbar presenter and default orientation through the
 * abstract members at the end. All other navigation, overlay and lifecycle handling lives here.
 */
abstract class BaseActivity : SingleActivity(), NavigationListener, OrientationDelegate, ImmersiveListener, Navigator {

    companion object {
        /**
         * Tag for the restart report written by checkRestartState and for the warning logged from
         * the system UI visibility listener.
         */
        const val TAG = "BaseActivity"
    }

    /**
     * Held only in playerMode. Nothing in this class sets it or branches on it.
     */
    enum class PlayerMode {
        LOCAL, REMOTE
    }

    enum class PlaybackState {
        PLAYING, PAUSED, BUFFERING, IDLE
    }

    /**
     * The cast throws ClassCastException if the running Application is not a BaseApplication.
     * Every clientConfig, session and navigation-state access in this class goes through this
     * getter.
     */
    val mainApplication: BaseApplication
        get() = application as BaseApplication

    /**
     * Runs only from the shouldShowLoadingDialog change handler, on the UI thread. The view is
     * looked up each time because it belongs to the magellan_activity layout inflated in onCreate.
     */
    private fun showLoadingDialog() {
        val loadingDialog = findViewById<LoadingDialog>(R.id.loading_dialog)
        loadingDialog.show()
    }

    private fun hideLoadingDialog() {
        val loadingDialog = findViewById<LoadingDialog>(R.id.loading_dialog)
        loadingDialog.hide()
    }

    /**
     * On mobile the screen is held in sensor portrait while the splash shows. hideSplashOverlay
     * releases it to SCREEN_ORIENTATION_USER. The same lazily built splashView is added on every
     * call.
     */
    fun showSplashOverlay() {
        if (DeviceInfo.isMobile(this)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }
        val overlayFrame = findViewById<FrameLayout>(R.id.generic_overlay_frame)
        overlayFrame.addView(splashView, WindowManager.LayoutParams())
    }

    fun hideSplashOverlay() {
        // isShown is false when the splash was never attached or is hidden, so a hide without an
        // earlier show leaves the frame and the orientation alone.
        if (splashView.isShown) {
            val overlayFrame = findViewById<FrameLayout>(R.id.generic_overlay_frame)
            overlayFrame.removeView(splashView)
            if (DeviceInfo.isMobile(this)) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
            }
        }
    }

    var playerMode: PlayerMode? = null
    var playbackState: PlaybackState? = null
    /**
     * Created on first use with this activity. onCreate binds it to the navigation menu view only
     * when the menu is enabled, yet the navigation, back and live-status paths use it either way.
     */
    internal val menuPresenter: MenuPresenter by lazy { MenuPresenter(this) }
    lateinit var dialogPresenter: OverlayController
    lateinit var castContext: CastContext
    var castSession: CastSession? = null
    var sessionManagerListener: SessionManagerListener<CastSession>? = null
    var castStateListener: CastStateListener? = null
    var castMediaItem: MediaItem? = null
    /**
     * Every assignment goes through delayed with a 100 ms argument. The change handler receives
     * the new value as show and posts the show or hide onto the UI thread, so showLoading and
     * hideLoading can be called from any thread.
     */
    private var shouldShowLoadingDialog: Boolean by Delegates.delayed(false, 100L) { _, _, show ->
        runOnUiThread {
            if (show) {
                showLoadingDialog()
            } else {
                hideLoadingDialog()
            }
        }
    }
    /**
     * Same scheme as the loading flag, driving the splash overlay through showSplash and
     * hideSplash.
     */
    private var shouldShowSplashOverlay: Boolean by Delegates.delayed(false, 100L) { _, _, show ->
        runOnUiThread {
            if (show) {
                showSplashOverlay()
            } else {
                hideSplashOverlay()
            }
        }
    }
    val splashView: SplashView by lazy { SplashView(this) }
    val transitionHolder by lazy { TransitionHolder() }
    /**
     * Preferences that hold the last process id, current screen, caller, creation time and restore
     * parameters. onPause and onUserLeaveHint write them, checkRestartState reads and clears them,
     * and onDestroy clears them.
     */
    private val lastStatus: LastStatusPrefs by lazy { LastStatusPrefs(this) }
    /**
     * lazy caches the first value read, including null, so a clientConfig set on the application
     * later is not seen through this property.
     */
    val authService: AuthService? by lazy { mainApplication.clientConfig }
    /**
     * Built once, the first time createNavigator reads it. Later config changes do not change the
     * root screen.
     */
    val rootScreen: Screen<*> by lazy { createRootScreen() }
    private var currentDialog: OverlayDialog? = null
    /**
     * Keeps the last blurred bitmap from loadBlurredBackground. A later blurred load that fails
     * shows it instead of a blank view.
     */
    var backgroundDrawable: Drawable? = null
    /**
     * applyLicense builds the invalid-license dialog only while this is null.
     */
    private var overlayView: View? = null
    /**
     * Created while the activity is constructed, so it posts to that thread's looper. It carries
     * the live-status polling from observeGuide, and createScreen clears its callbacks when it
     * builds the guide screen.
     */
    private val handler = Handler()
    /**
     * The navigationSubject subscription made in onResume. onPause unsubscribes it.
     */
    private var subscription: Subscription? = null
    /**
     * Replaced by each list that observeMvpdProviders receives.
     */
    var mvpdProviders: List<MvpdProvider>? = emptyList()
    /**
     * Built as a field initializer so it already exists when attachBaseContext,
     * getApplicationContext and getDelegate call it, before onCreate runs.
     */
    private val localeWrapper = LocaleHelperActivityDelegateImpl()
    open var playbackDetails: MediaItem? = null
    /**
     * Wall-clock milliseconds of the last user touch or key event, set by onUserInteraction.
     */
    var lastUserInteraction: Long = 0L

    private val decorView: View
        get() = window.decorView

    /**
     * Sets the delayed flag. The dialog itself appears only when the change handler runs on the UI
     * thread.
     */
    fun showLoading() {
        shouldShowLoadingDialog = true
    }

    fun hideLoading() {
        shouldShowLoadingDialog = false
    }

    fun showSplash() {
        shouldShowSplashOverlay = true
    }

    fun hideSplash() {
        shouldShowSplashOverlay = false
    }

    /**
     * Calls loginWithPassword only when both the user name and the secret are non-blank. Otherwise
     * the callback gets an Error and a null result. When clientConfig is null, no call is made and
     * the callback never runs.
     */
    fun authenticate(credentials: UserCredentials, callback: ((Throwable?, Boolean?) -> Unit)? = null) {
        if (isValidCredentials(credentials)) {
            mainApplication.clientConfig?.loginWithPassword(credentials.userName, credentials.secret) { error, result ->
                callback?.invoke(error, result)
            }
        } else {
            callback?.invoke(Error("Invalid User Credentials"), null)
        }
    }

    /**
     * Passes the credentials to refreshCredentials without validating them. When clientConfig is
     * null, the callback is never invoked.
     */
    fun checkSubscription(credentials: UserCredentials, callback: ((Throwable?, Boolean?) -> Unit)? = null) {
        mainApplication.clientConfig?.refreshCredentials(credentials) { error, result ->
            callback?.invoke(error, result)
        }
    }

    /**
     * Forwards to loginWithCredentials and passes its error and result through unchanged. Nothing
     * happens when clientConfig is null.
     */
    fun createUser(credentials: UserCredentials, callback: ((Throwable?, Boolean?) -> Unit)? = null) {
        mainApplication.clientConfig?.loginWithCredentials(credentials) { error, result ->
            callback?.invoke(error, result)
        }
    }

    /**
     * Tells an abrupt process end apart from a normal start by comparing the stored pid with the
     * current one. A stored 0 is replaced with the current pid, so the first launch matches and
     * only clears the status. On a mismatch it tries to restore the saved screen. With createdAt
     * at 10:00, a relaunch at 10:20 is before 10:25, so restoring is attempted; a relaunch at
     * 10:30 takes the expired branch.
     */
    private fun checkRestartState() {
        if (lastStatus.getAppProcessId() == 0) {
            lastStatus.setAppProcessId(Process.myPid())
        }
        var state: String? = null
        if (lastStatus.getAppProcessId() != Process.myPid()) {
            state = "\n⚠️ Application was forced to close or incorrectly restarted."
            lastStatus.setAppProcessId(Process.myPid())
            // An empty saved screen means neither onPause nor onUserLeaveHint recorded one before
            // the process ended.
            if (lastStatus.getCurrentScreen() != "") {
                // The saved session counts as active only while now is earlier than createdAt plus
                // 25 minutes, computed with addMinutes.
                val isActive = Date(lastStatus.getCreatedAt()).addMinutes(25)
                val currentDate = Date()
                if (currentDate.time < isActive.time) {
                    state = "\n⚠️ Application was forced to close or incorrectly restarted."
                    state += "\n↳ The last active session was registered less than 25 minutes ago, it is still active. Will be restored"
                    val navigator = SingleActivity.getNavigator()
                    try {
                        // Only VideoScreen has a restore path. Any other saved simple class name
                        // is just reported.
                        if (lastStatus.getCurrentScreen() == VideoScreen::class.simpleName) {
                            state += "\n↳ Restoring VideoScreen"
                            // The saved parameters are cast to String. A failed cast or a failing
                            // restore lands in the catch below, and its message is added to the
                            // report.
                            VideoScreen.restore(navigator, this, lastStatus.getParameters() as String)
                        } else {
                            state += "\n↳ There is no method to restore " + lastStatus.getCurrentScreen()
                        }
                    } catch (e: Exception) {
                        state += "\n↳ Exception: " + e.message
                    }

                } else {
                    state = "\n⚠️ Application was forced to close or incorrectly restarted."
                    state += "\n↳ The last registered session has expired. The application will start normally"
                }
            } else if (lastStatus.getCaller().length == 0) {
                state = "\n⚠️ Application was forced to close or incorrectly restarted."
                state += "\n↳ App was restored, restarted or killed (dev foreground updates or crashes)"
            }
        }

        // Clears the record on every resume, whatever the outcome, so each saved status is looked
        // at by one check only.
        lastStatus.clearStatus()
        if (state != null) {
            logPrint(state, TAG)
        }
    }

    open fun replaceToolbarProviderIcon(icon: String? = null) {}

    // Hooks that the account, paywall, sign-in and TV-provider screens call; a flavour's activity
    // may override them. Here they do nothing, and the view providers hand back null so that the
    // screens build their own views.
    open fun onSignInShown() {}
    open fun suspendInput() {}
    open fun resumeInput() {}
    open fun updateHeader() {}
    open fun updateMobileLayout() {}
    open fun onBackRequested() {}
    open fun showError() {}
    open fun alertDialog() {}
    open fun showPreview(show: Boolean?) {}
    open fun providePaywallView(): app.paywall.PaywallView? = null
    open fun getCreateAccountView(): app.ui.createaccount.CreateAccountViewContract? = null
    open fun getPresenter(screen: app.ui.createaccount.CreateAccountScreen): app.ui.createaccount.presenter.CreateAccountPresenterContract? = null

    /**
     * The TV-provider observer starts before re-authentication. Stored credentials are sent
     * through authenticate, so blank ones come back as an error and mark the user unauthenticated.
     * A false success leaves the status unchanged. Analytics start here only without TV providers;
     * with them, they start from the navigationSubject observer set up in onResume.
     */
    private fun restoreSession() {
        if (getItemsConfig().tve) {
            observeMvpdProviders()
        }
        mainApplication.clientConfig?.credentials?.let { credentials ->
            authenticate(credentials) { error, success ->
                if (error != null) {
                    FliAnalytics.setAuthenticationStatus(AccessLevel.UNAUTHENTICATED)
                } else if (success == true) {
                    FliAnalytics.setAuthenticationStatus(AccessLevel.AUTHENTICATED)
                }
                if (!getItemsConfig().tve) {
                    FliAnalytics.start()
                }
            }
        }
    }

    /**
     * Runs first in onCreate, before super.onCreate, so Firebase and the cleaner service start
     * before any screen is created.
     */
    private fun startServices() {
        FirebaseService().initializeFirebase(this)
        startService(Intent(this, CleanerService::class.java))
    }

    /**
     * The session must be non-null and an ITveRepository, or the cast throws. The channel list is
     * fetched on the io scheduler and delivered on the main thread. Each list replaces
     * mvpdProviders. On completion the application's navigationState, if set, is pushed into
     * navigationSubject. Errors are ignored.
     */
    private fun observeMvpdProviders() {
        (mainApplication.session as ITveRepository).getChannels()
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeOn(Schedulers.io())
                ?.subscribe(object : Observer<List<MvpdProvider>> {

                    override fun onCompleted() {
                        val mvpdProvider = mainApplication.navigationState
                        mvpdProvider?.let {
                            mainApplication.navigationSubject?.onNext(it)
                        }
                    }

                    override fun onError(e: Throwable?) {}

                    override fun onNext(mvpdProviders: List<MvpdProvider>?) {
                        this@BaseActivity.mvpdProviders = mvpdProviders
                    }
                })
    }

    /**
     * Fetches the live media item on io and handles it on the main thread. The onNext handler
     * expects the current Magellan screen to be a HomeScreen, because the cast throws for any
     * other screen. It also opens the menu drawer only when the item's live flag is true.
     */
    private fun observeGuide() {
        mainApplication.session?.getLiveMediaItem()
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeOn(Schedulers.io())
                ?.subscribe(object : Observer<MediaItem?> {
                    override fun onError(e: Throwable?) {
                    }
                    override fun onNext(mediaItem: MediaItem?) {
                        playbackDetails = mediaItem
                        (SingleActivity.getNavigator().currentScreen() as HomeScreen).setLiveStatus(playbackDetails)
                        menuPresenter.setDrawerOpen(playbackDetails?.live ?: false)
                    }
                    override fun onCompleted() {
                    }
                })
        // Poll the live status again after the configured interval
        handler.postDelayed(getConfig().live.interval) {
            observeGuide()
        }
    }

    /**
     * Marks analytics unauthenticated, restarts analytics and logs out. It then calls the callback
     * with two nulls before offline storage is reset, so the caller runs before that reset.
     * Storage is wiped only when downloads are enabled and set to auto-delete after logout.
     */
    fun startDeviceActivation(callback: (tag: Throwable?, result: String?) -> Unit) {
        FliAnalytics.setAuthenticationStatus(AccessLevel.UNAUTHENTICATED)
        FliAnalytics.start()
        mainApplication.clientConfig?.logout()
        callback(null, null)
        if(getDownloadsConfig().isEnabled
            && getDownloadsConfig().autoDelete.isAfterLogout)
                OfflineDownloader(applicationContext).resetOfflineStorage()
    }

    fun hideNavigationMenu(){
        findViewById<NavigationMenuListView>(R.id.navigationMenu).visibility = View.GONE
    }

    fun showNavigationMenu(){
        val menuListView = findViewById<NavigationMenuListView>(R.id.navigationMenu)
        menuListView.visibility = View.VISIBLE
    }

    /**
     * dialogPresenter is lateinit and assigned in onCreate, so this must not run before onCreate.
     */
    fun showDialog(dialog: OverlayDialog) {
        dialogPresenter.attachView(dialog)
    }

    fun detachDialogs() {
        dialogPresenter.dismiss()
    }

    fun refreshMenu() {
        menuPresenter.refreshView()
    }

    /**
     * The subscribed flag is passed on as the client's auto-login setting.
     */
    fun setSubscribed(subscribed: Boolean?) {
        mainApplication.clientConfig?.setAutoLogin(subscribed)
    }

    /**
     * Null when there is no client config. shouldShowPaywall treats only an explicit false as not
     * subscribed.
     */
    fun isSubscribed(): Boolean? {
        return mainApplication.clientConfig?.isSubscribed
    }

    fun setMenuMediaItem(mediaItem: MediaItem?) {
        menuPresenter.content = mediaItem
    }

    /**
     * Requests a device-linking code from the client. When clientConfig is null, the callback is
     * never called.
     */
    fun getDeviceLinkingActivationCode(callback: ((tag: Throwable?, result: String?) -> Unit)? = null) {
        mainApplication.clientConfig?.requestActivationCode { error, result ->
            callback?.invoke(error, result)
        }
    }

    /**
     * Asks the client whether the linking code has been authorized and passes the boolean result
     * through.
     */
    fun getDeviceLinkingActivationCodeStatus(callback: ((tag: Throwable?, result: Boolean?) -> Unit)? = null) {
        mainApplication.clientConfig?.checkAuthorization { error, result ->
            callback?.invoke(error, result)
        }
    }

    /**
     * Fetches the link info shown after a device is linked successfully.
     */
    fun getDeviceLinkingSuccessInfo(callback: ((tag: Throwable?, info: LinkInfo?) -> Unit)? = null) {
        mainApplication.clientConfig?.fetchLinkInfo { error, info ->
            callback?.invoke(error, info)
        }
    }

    fun setScreenOnMenu(screen: String, entryPoint: Int? = null) {
        menuPresenter.setScreenAsCurrent(screen, entryPoint)
    }

    /**
     * Forwards to fetchAuthenticatedDevices and passes back the string list it returns.
     */
    fun getSubscriptionProducts(callback: ((tag: Throwable?, result: ArrayList<String>?) -> Unit)? = null) {
        mainApplication.clientConfig?.fetchAuthenticatedDevices { error, result ->
            callback?.invoke(error, result)
        }
    }

    /**
     * Sends an Amazon IAP receipt, user data and product SKU to the client for verification.
     */
    fun verifyAmazonStorePurchase(productSku: String, receipt: Receipt, userData: UserData,
                                  callback: ((tag: Throwable?, result: Boolean?) -> Unit)? = null) {
        mainApplication.clientConfig?.verifyPurchase(productSku, receipt, userData) { error, result ->
            callback?.invoke(error, result)
        }
    }

    /**
     * Sends a Google Play Billing purchase and its SKU details to the client's syncPurchases.
     */
    fun verifyGoogleBillingPurchase(purchase: Purchase, products: List<SkuDetails>,
                                    callback: ((tag: Throwable?, result: Boolean?) -> Unit)? = null) {
        mainApplication.clientConfig?.syncPurchases(purchase, products) { error, result ->
            callback?.invoke(error, result)
        }
    }

    /**
     * Ignored when the navigation menu is disabled in config, since onCreate has hidden the menu
     * view then.
     */
    fun updateMenuOptions(options: ArrayList<Map.Entry<String, FLIConfigModel.MenuItem>>) {
        if (getNavigationConfig().navigationMenu.enabled)
            findViewById<NavigationMenuListView>(R.id.navigationMenu).setMenuItems(options)
    }

    /**
     * Used by authenticate and createRootScreen. Both the user name and the secret must contain a
     * non-whitespace character.
     */
    fun isValidCredentials(credentials: UserCredentials): Boolean {
        return !credentials.userName.isBlank() && !credentials.secret.isBlank()
    }

    /**
     * Stricter than isValidCredentials. The identifier is also checked through toString, and
     * Kotlin renders a null identifier as "null", which counts as non-blank.
     */
    fun hasValidCredentials(credentials: UserCredentials): Boolean {
        return !credentials.userName.isBlank() && !credentials.secret.isBlank()
                && !credentials.identifier.toString().isBlank()
    }

    fun updateLocale(locale: Locale) {
        localeWrapper.setLocale(this, locale)
    }

    /**
     * Does nothing unless the theme enables blurry backgrounds. Each call stacks a new transparent
     * ImageView in containerBlurryBg and loads the image into it with a blur and a 1200 ms
     * cross-fade. When the fade applied, the bitmap is copied into the persistent
     * mainImageBlurryBg and the temporary view is removed 1200 ms later.
     */
    fun loadBlurredBackground(imageUrl: String) {
        if (!getThemeConfig().useBlurryBackground) {
            return
        }
        findViewById<ViewGroup>(R.id.magellan_container).background = null
        findViewById<ImageView>(R.id.mainImageBlurryBg).visibility = View.VISIBLE

        val imageView = ImageView(applicationContext)
        val lp = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        )
        imageView.layoutParams = lp
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        imageView.setImageResource(R.drawable.transparent)

        val blurTime = 600
        val container = findViewById<RelativeLayout>(R.id.containerBlurryBg)
        // Keeps the stack small. With four or more children, the oldest child at index 0 fades to
        // transparent over 600 ms and is removed 600 ms after that, while the new view is added
        // right away.
        if (container.childCount > 3) {
            val curImg: ImageView =
                    findViewById<RelativeLayout>(R.id.containerBlurryBg).getChildAt(0) as ImageView

            val color: Int = ContextCompat.getColor(baseContext, android.R.color.transparent)
            val bgColor = ColorDrawable(color)
            Glide.with(this)
                    .asBitmap()
                    .load(bgColor)
                    .transition(BitmapTransitionOptions.withCrossFade(blurTime))
                    .into(object : CustomViewTarget<ImageView, Bitmap>(curImg) {
                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            imageView.setImageDrawable(bgColor)
                        }

                        override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                            Handler().postDelayed(blurTime.toLong()) {
                                val c = findViewById<RelativeLayout>(R.id.containerBlurryBg)
                                c.removeView(curImg)
                            }
                        }

                        override fun onResourceCleared(placeholder: Drawable?) {

                        }
                    })
        }

        container.addView(imageView)
        // An empty URL loads the bundled background drawable instead, which is how
        // showHomeBackground works.
        val mUrl: Any = if (imageUrl.isEmpty()) R.drawable.background else imageUrl

        val defaultBitmap = ColorDrawable(ContextCompat.getColor(baseContext, android.R.color.transparent))
        Glide.with(this)
                .asBitmap()
                .load(mUrl)
                .placeholder(defaultBitmap)
                .error(R.drawable.background)
                .transition(BitmapTransitionOptions.withCrossFade(blurTime  * 2))
                .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop())
                .apply(RequestOptions.bitmapTransform(BlurTransformation(30, 3)))
                .into(object : CustomViewTarget<ImageView, Bitmap>(imageView) {
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        // Falls back to the previous successful blurred bitmap, or to nothing if
                        // none has loaded yet.
                        imageView.setImageDrawable(backgroundDrawable)
                    }

                    override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                        transition?.let {
                            // Glide's transition returns false when it could not animate into the
                            // target. In that case the bitmap is set directly and the temporary
                            // view stays in the stack.
                            if (!transition.transition(bitmap, BitmapImageViewTarget(imageView))) {
                                imageView.setImageBitmap(bitmap)
                            } else {
                                Handler().postDelayed((blurTime * 2).toLong()) {
                                    findViewById<ImageView>(R.id.mainImageBlurryBg).setImageBitmap(bitmap)
                                    val c = findViewById<RelativeLayout>(R.id.containerBlurryBg)
                                    c.removeView(imageView)
                                }

                            }
                            // Saved as the fallback for later failed blurred loads.
                            backgroundDrawable = BitmapDrawable(resources, bitmap)
                        }
                    }

                    override fun onResourceCleared(placeholder: Drawable?) {
                    }
                })
    }

    /**
     * Unlike loadBlurredBackground, this ignores the blur setting and the view stack. It loads the
     * URL straight into mainImageBlurryBg with the background colour as placeholder and the
     * bundled background on error.
     */
    fun loadBackgroundImage(imageUrl: String) {
        findViewById<ViewGroup>(R.id.magellan_container).background = null
        findViewById<ImageView>(R.id.mainImageBlurryBg).visibility = View.VISIBLE
        val defaultBitmap = ColorDrawable(ContextCompat.getColor(baseContext, R.color.background))
        Glide.with(this)
                .load(imageUrl).placeholder(defaultBitmap)
                .error(R.drawable.background)
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(findViewById<ImageView>(R.id.mainImageBlurryBg))

    }

    // Springboard hooks: the action bar's up button tells whether the screen can go back, and a
    // layout pass is asked for after a springboard hides its more-content row.
    fun showBackButton() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    fun hideBackButton() {
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
    }

    fun onRootScreen() = hideBackButton()

    fun onInnerScreen() = showBackButton()

    /**
     * Asks the whole window to measure and lay out again, which picks up views that changed
     * visibility.
     */
    fun invalidateLayout() {
        decorView.requestLayout()
    }

    /**
     * Uses the loadImage extension imported from the ads util package on the toolbar logo view.
     */
    fun loadToolbarLogo(url: String) {
        val toolbarLogo = findViewById<ImageView>(R.id.toolbar_logo)
        toolbarLogo.loadImage(url)
    }

    // Browse screens (A3): the toolbar and home background that HomeScreen shows on display.
    fun showToolbar() {
        findViewById<View>(R.id.toolbar)?.visibility = View.VISIBLE
    }

    /**
     * Loads the bundled background through the blurred path, so it shows only when
     * useBlurryBackground is on.
     */
    fun showHomeBackground() = loadBlurredBackground("")

    // SecondHomeScreen hides the screen content while a reload starts and shows the UI again.
    fun hideContent() {
        findViewById<View>(R.id.magellan_container)?.visibility = View.INVISIBLE
    }

    /**
     * Reverses hideContent and also makes sure the toolbar is visible.
     */
    fun showUi() {
        showToolbar()
        findViewById<View>(R.id.magellan_container)?.visibility = View.VISIBLE
    }

    // The grid screens reload content that is already shown: an open springboard overlay over the
    // old content is closed first.
    fun prepareContentReload() {
        transitionHolder.clearTransition()
    }

    // Search opens the movie springboard for auto-resuming playback without the menu bar.
    fun prepareForPlayback() = hideNavigationMenu()

    /**
     * Runs on every valid-license check, including the first one in each onResume. It detaches any
     * open dialog, not only the license dialog, and hides the facade.
     */
    private fun dismissLicenseOverlay() {
        dialogPresenter.detachView()
        findViewById<View>(R.id.license_facade)?.visibility = View.GONE
    }

    private fun showLicenseFacade() {
        findViewById<View>(R.id.license_facade)?.visibility = View.VISIBLE
    }

    /**
     * Order matters. With items enabled, an auth service present and invalid credentials,
     * AccountScreen wins when login is required, otherwise PaywallScreen when shouldShowPaywall
     * says so. Everything else falls through to the menu's default screen or HomeScreen. Calling
     * shouldShowPaywall can bump the stored reminder counter as a side effect.
     */
    private fun createRootScreen(): Screen<*> {
        if (getItemsConfig().enabled) {
            val service = authService
            if (service != null && !isValidCredentials(service.credentials)) {
                if (isLoginRequired()) {
                    return AccountScreen()
                } else if (shouldShowPaywall()) {
                    return PaywallScreen()
                }
            }
        }

        if (getNavigationConfig().navigationMenu.enabled) {
            return buildNavigationMenuScreen()
        }
        return HomeScreen()
    }

    /**
     * Magellan's SingleActivity calls this to get its navigator, so this is where rootScreen is
     * first built.
     */
    public override fun createNavigator(): MagellanNavigator {
        return MagellanNavigator.withRoot(rootScreen).build()
    }

    private fun isLoginRequired(): Boolean = getItemsConfig().isLoginRequired()

    /**
     * Returns true whenever the paywall bridge is on and the client reports not subscribed. The
     * reminder setting only decides whether the stored count grows. With iapViewReminders 3 and a
     * stored 3 the count stays at 3 but the paywall still shows; with -1 it grows on every call.
     */
    private fun shouldShowPaywall(): Boolean {
        if (getItemsConfig().paywallBridge && isSubscribed() == false) {
            if (getItemsConfig().iapViewReminders == -1
                    || getItemsConfig().iapViewReminders > PaywallCounter(applicationContext).storedInt) {
                PaywallCounter(applicationContext).incrementStoredInt()
            }
            return true
        }
        return false
    }

    /**
     * This applies only on TV devices with both the menu and back-to-menu enabled, while SingleActivity.getNavigator().atRoot()
     * is true and the menu does not already hold focus.
     */
    private fun shouldShowMenu(): Boolean = getNavigationConfig().navigationMenu.enabled && getNavigationConfig().navigationMenu.persist
            && SingleActivity.getNavigator().atRoot() && !findViewById<NavigationMenuListView>(R.id.navigationMenu).hasFocus() && DeviceInfo.isTv(this)

    /**
     * The root menu screen is the item with the lowest defaultActionScreen. With no items, first() throws
     * NoSuchElementException, and screen must equal a ScreenType constant name exactly or
     * valueOf throws IllegalArgumentException.
     */
    private fun buildNavigationMenuScreen() : Screen<*> {
        // Copies the configured entries into a list. A null map leaves the list empty, and first()
        // below then throws.
        val menuItems = ArrayList<Map.Entry<String, FLIConfigModel.MenuItem>>()
        getNavigationConfig().navigationMenu.navigationMenuItems?.menuItems
                .let { map ->
                    map?.forEach { option ->
                        menuItems.add(option)
                    }
                }
        menuItems.let { map ->
            when (map.size) {
                in 2..Int.MAX_VALUE -> menuItems.sortWith(kotlin.Comparator { o1, o2 -> compareValues(o1.value.defaultActionScreen, o2.value.defaultActionScreen) })
            }
        }

        val selectedItem = menuItems.first()
       return createScreen(ScreenType.valueOf(selectedItem.value.screen), selectedItem.value)
    }

    /**
     * Chooses by ordinal, so the mapping depends on the order ScreenType's constants are declared
     * in, and reordering them changes which screen each value builds. Ordinal 10 is not handled
     * here; showContentOption builds that one. Unknown ordinals throw Error, which is not an
     * Exception, so showOption's catch does not stop it.
     */
    fun createScreen(screen: ScreenType, selectedItem: FLIConfigModel.MenuItem?): Screen<*> {
        return when(screen.ordinal){
            0 -> {
                HomeScreen()
            }
            1 ->{
                ContentScreen()
            }
            2 -> {
                GridScreen()
            }
            3 -> {
                ChannelsScreen()
            }
            4 -> {
                UserMediaScreen()
            }
            5 -> {
                OptionsScreen()
            }
            6 -> {
                // Remove handler messages
                handler.removeCallbacksAndMessages(null)
                // Clearing every callback on the shared handler also stops the live-status polling
                // loop from observeGuide.
                GuideScreen(Shelf())
            }
            7 -> {
                SearchScreen()
            }
            8 -> {
                SecondGridScreen()
            }
            9 -> {
                SimpleGuideScreen()
            }
            11 -> {
                // Needs a session, a non-null menu item and a media id in its params, or the
                // non-null assertions throw NullPointerException. The session's result is cast to
                // the content item type.
                val mediaItem = mainApplication.session!!.getMediaItem(selectedItem!!.params.getMediaId()!!) as MediaItem
                MovieSpringboardScreen(mediaItem, "", selectedItem.params)
            }
            12 -> {
                SubcategoryScreen()
            }
            else -> throw Error("Invalid Screen")
        }
    }

    /**
     * Sets shouldShowMenu when the TV root-menu conditions hold or the config asks for the menu on
     * every navigation. Views that implement OrientationAware keep their own orientation; any
     * other screen is reset to the subclass default.
     */
    override fun onNavigate(navigationType: ActionBarConfig?) {
        if (shouldShowMenu() || getNavigationConfig().navigationMenu.displayOnNavigate) {
            menuPresenter.shouldShowMenu = true
        }
        if (SingleActivity.getNavigator().currentScreen().getView() !is OrientationAware) {
            requestedOrientation = getDefaultOrientation()
        }
    }

    /**
     * The target is matched to a ScreenType by exact constant name. When that fails, or creating
     * the screen throws an Exception, the definition is handed to the bridge launcher. That
     * fallback is skipped when screenClass equals the current screen's fully qualified class name,
     * which stops a screen from replacing itself.
     */
    override fun showOption(definition: ScreenDefinition, menuItem: FLIConfigModel.MenuItem?) {
        val navigator = SingleActivity.getNavigator()
        val simpleName = navigator.currentScreen().javaClass.simpleName
        val name = navigator.currentScreen().javaClass.name
        try {
            val screenType = ScreenType.valueOf(definition.screenClass)
            val screen = createScreen(screenType, menuItem)
            // Going to the same screen type is ignored only when the menu item's
            // defaultActionScreen also matches the current option. This check compares constant
            // names with screen class simple names.
            if (screenType.name == simpleName) {
                val selectedItem = menuPresenter.currentOption
                if (selectedItem?.defaultActionScreen == menuItem?.defaultActionScreen) {
                    return
                }
            }
            shouldShowLoadingDialog
            menuPresenter.currentOption = menuItem
            // The option is recorded before replace, so the menu presenter already sees the new
            // option when Magellan attaches the screen.
            navigator.replace(screen)
        } catch (e: Exception) {
            if (definition.screenClass != name) {
                shouldShowLoadingDialog
                menuPresenter.currentOption = menuItem
                ScreenLauncher.replaceScreen(navigator, definition)
            }
        }
    }

    override fun onOrientationRequested(orientation: Int) {
        requestedOrientation = orientation
    }

    /**
     * Contexts created for configuration overrides are passed through LocaleHelper.onAttach so
     * they use the app's chosen locale.
     */
    override fun createConfigurationContext(overrideConfiguration: Configuration): Context {
        val context = super.createConfigurationContext(overrideConfiguration)
        return LocaleHelper.onAttach(context)
    }

    /**
     * Only ordinal 10 is accepted, and any other value throws Error. A contentItem that is not a
     * content item is passed to SecondHomeScreen as null because of the safe cast.
     */
    override fun showContentOption(screen: ScreenType, contentItem: Card?, menuItem: FLIConfigModel.MenuItem?) {
        val navigator = SingleActivity.getNavigator()
        val simpleName = navigator.currentScreen().javaClass.simpleName
        val secondHomeScreen = when (screen.ordinal) {
            10 -> SecondHomeScreen(contentItem as? MediaItem)
            else -> throw Error("Invalid Option Selected")
        }
        if (screen.name == simpleName) {
            val selectedItem = menuPresenter.currentOption
            if (selectedItem?.defaultActionScreen == menuItem?.defaultActionScreen) {
                return
            }
        }
        shouldShowLoadingDialog
        menuPresenter.currentOption = menuItem
        navigator.replace(secondHomeScreen)
    }

    override fun showOption(screen: ScreenType, menuItem: FLIConfigModel.MenuItem?) {
        val navigator = SingleActivity.getNavigator()
        val simpleName = navigator.currentScreen().javaClass.simpleName
        // The screen is built before the same-screen check, so building it happens even when
        // navigation is skipped. For the guide type, that also clears the shared handler.
        val newScreen = createScreen(screen, menuItem)
        if (screen.name == simpleName) {
            val selectedItem = menuPresenter.currentOption
            if (selectedItem?.defaultActionScreen == menuItem?.defaultActionScreen) {
                return
            }
        }
        shouldShowLoadingDialog
        menuPresenter.currentOption = menuItem
        navigator.replace(newScreen)
    }

    /**
     * Applies the requested flags directly to the window's decor view.
     */
    override fun onSystemUiVisibilityChanged(visibility: Int) {
        window.decorView.systemUiVisibility = visibility
    }

    /**
     * Wraps the base context so resources use the locale stored by the locale helper from the
     * start.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(localeWrapper.attachBaseContext(newBase))
    }

    override fun getApplicationContext(): Context {
        return localeWrapper.getApplicationContext(super.getApplicationContext())
    }

    override fun getDelegate(): AppCompatDelegate {
        return localeWrapper.getAppCompatDelegate(super.getDelegate())
    }

    /**
     * Each press is handled by the first match only: an open dialog closes, then a transition
     * steps back, then on a TV root screen the menu is shown. Only when none applies does the
     * default back behaviour run.
     */
    override fun onBackPressed() {
        if (dialogPresenter.hasDialog) {
            dialogPresenter.detachView()
        } else if (transitionHolder.canGoBack()) {
            transitionHolder.goBack()
        } else if (shouldShowMenu()) {
            menuPresenter.shouldShowMenu = true
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Services start and the splash flag is set before super.onCreate. The theme is set before
     * super.onCreate so the window uses it. setContentView must come before the dialog controller
     * and the menu bind, because both look up views from that layout. Privacy consent is
     * initialized before it is requested.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        startServices()
        if (getThemeConfig().splashView.resourceUrl != null) {
            showSplash()
            hideLoading()
        }
        setTheme(R.style.AltAppTheme)
        super.onCreate(savedInstanceState)
        localeWrapper.onCreate(this)
        setContentView(R.layout.magellan_activity)
        dialogPresenter = OverlayController(this, findViewById<RelativeLayout>(R.id.dialog_container))
        if (getNavigationConfig().navigationMenu.enabled) {
            notifyBoundValue(this, menuPresenter)
            menuPresenter.attachView(findViewById<NavigationMenuListView>(R.id.navigationMenu))
        } else {
            findViewById<NavigationMenuListView>(R.id.navigationMenu).visibility = View.GONE
        }
        if (getPrivacyConfig().enabled) {
            PrivacyConsent.initialize(this)
        }
        mainApplication.initRemoteConfig()
        // Sets the loading flag false again after remote config starts. Like every flag change, it
        // reaches the view only through the delayed change handler.
        hideLoading()
        if (getPrivacyConfig().enabled && getPrivacyConfig().launchBlocked) {
            PrivacyConsent.requestConsent()
        }
    }

    /**
     * Clearing the status means the next checkRestartState finds no saved screen, so no restore is
     * attempted after a normal destroy. The menu binding made in onCreate is released here.
     */
    override fun onDestroy() {
        super.onDestroy()
        lastStatus.clearStatus()
        clearBound(this, menuPresenter)
    }

    override fun onPause() {
        super.onPause()
        localeWrapper.onPaused()
        subscription?.unsubscribe()
        // Android calls onUserLeaveHint before onPause when the user leaves. A caller of "user"
        // recorded there is therefore kept, and "system" is written only when nothing set a caller
        // first.
        if (lastStatus.getCaller().isEmpty()) {
            lastStatus.setCurrentScreen(SingleActivity.getNavigator().currentScreen()::class.simpleName ?: "")
            lastStatus.setCaller("system")
        }
    }

    override fun onResume() {
        super.onResume()
        localeWrapper.onResumed(this)
        refreshMenu()
        // The subject is created only while the application has none, seeded with the current
        // navigationState. A BehaviorSubject replays that value, so the observer sees it on
        // subscribing. Analytics start for a non-null provider once FliAnalytics reports ready.
        if (getItemsConfig().tve && mainApplication.navigationSubject == null) {
            mainApplication.navigationSubject = BehaviorSubject.create(mainApplication.navigationState)
            subscription = mainApplication.navigationSubject
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribeOn(Schedulers.immediate())
                    ?.subscribe(object : Observer<MvpdProvider> {
                        override fun onNext(mvpdProvider: MvpdProvider?) {
                            if (mvpdProvider != null && FliAnalytics.isReady()) {
                                FliAnalytics.start()
                            }
                        }

                        override fun onCompleted() {}

                        override fun onError(e: Throwable?) {}
                    })
        }
        if (getItemsConfig().enabled) {
            restoreSession()
        }
        if (getAdsConfig().enabled) {
            AdsManager.initialize(this)
        }
        if (getAnalyticsConfig().videoMonitor.enabled) {
            mainApplication.appConfig?.initialize(this)
        }
        if (getLiveConfig().enabled) {
            observeGuide()
        }
        // Forwards system UI visibility changes to the current screen's view when it implements
        // the listener. Otherwise it only logs a warning.
        decorView.setOnSystemUiVisibilityChangeListener { visibility ->
            val view = SingleActivity.getNavigator().currentScreen().getView()
            if (view is View.OnSystemUiVisibilityChangeListener) {
                view.onSystemUiVisibilityChange(visibility)
            } else {
                Log.w(TAG, "Warning: System UI visibility changed but current view is not setup to listen to it.")
            }
        }
        // Checks the license against the current config right away, then again whenever the config
        // manager reports a change under the "license" key.
        applyLicense(getConfig())
        ConfigManager.getValue(applicationContext).addCallback("license") { config: FLIConfigModel ->
            applyLicense(config)
        }
        if (getDownloadsConfig().isEnabled) {
            OfflineDownloader(applicationContext).startQueueWorker()
            // Each download toggle event starts the queue worker again. This subscription is not
            // stored, so nothing in this class unsubscribes it.
            RxBus.observe(DownloadEvent::class.java).subscribe {
                OfflineDownloader(applicationContext).startQueueWorker()
            }
        }
        // Runs last, after the session and services are set up, so a VideoScreen restore works on
        // a fully resumed activity.
        checkRestartState()
    }

    override fun onUserInteraction() {
        lastUserInteraction = System.currentTimeMillis()
        super.onUserInteraction()
    }

    /**
     * Records the current screen with caller "user". onPause then leaves this record unchanged
     * because the caller is already set.
     */
    override fun onUserLeaveHint() {
        lastStatus.setCurrentScreen(SingleActivity.getNavigator().currentScreen()::class.simpleName ?: "")
        lastStatus.setCaller("user")
        super.onUserLeaveHint()
    }

    /**
     * For an invalid license, hides loading, shows the facade and opens a dialog. Both the OK and
     * dismiss actions check the current config again and close every activity in the task only if
     * it is still invalid. A config update that arrives while the dialog is open therefore lets
     * the app continue.
     */
    fun applyLicense(config: FLIConfigModel) {
        if (!config.isLicenseValid()) {
            if (overlayView == null) {
                hideLoading()
                showLicenseFacade()
                val dialog = createDialog(this)
                        .withMessage(resources.getString(R.string.license_invalid))
                        .withPositiveButtonText(resources.getString(R.string.error_ok))
                        .withPositiveButtonAction {
                            if (!getConfig().isLicenseValid()) {
                                finishAffinity()
                            }
                        }.withDismissAction {
                            if (!getConfig().isLicenseValid()) {
                                finishAffinity()
                            }
                        }
                currentDialog = dialog
                showDialog(dialog)
            }
        } else {
            dismissLicenseOverlay()
        }
    }

    // Used by the player (playback area): the ad player holds the orientation while an ad plays,
    // and player errors are reported while the window takes input.
    fun lockOrientation() {
        // SCREEN_ORIENTATION_LOCKED keeps whatever orientation is current until unlockOrientation
        // restores the subclass default.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
    }

    fun unlockOrientation() {
        requestedOrientation = getDefaultOrientation()
    }

    /**
     * Player errors are reported against the window's decor view.
     */
    val errorReporter: View
        get() = decorView

    /**
     * Abstract providers each subclass must implement. Most may return null.
     */
    abstract fun createPlayerControls(screen: Screen<PlayerView>): PlayerControls?

    abstract fun getHeaderProvider(): HeaderProvider?

    abstract fun getPlayerFactory(): PlayerFactory?

    abstract fun getToolbarPresenter(): BasePresenter<ToolbarView, ToolbarModel>?

    abstract fun getPlayerSettings(): PlayerSettings?

    abstract fun getDefaultOrientation(): Int

}
