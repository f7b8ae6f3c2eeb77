/*
 * Sets up shared services when the process starts. It starts the config manager, hooks up
 * activity-lifecycle visibility tracking, creates the resume-position controller, makes sure the
 * offline download directory exists, and subscribes to sync and toggle events on the event bus.
 * Visibility state is handed to the injected VisibilityListener, and locale handling to a
 * LocaleHelper delegate. initRemoteConfig is not called here. It applies the saved tracking
 * preference and analytics settings from the current config, then registers a callback that
 * reapplies them on each config update.
 */
package app.base

import android.content.Context
import android.content.res.Configuration
import android.net.Uri
import androidx.multidex.MultiDexApplication
import app.analytics.FliAnalytics
import app.analytics.PlayerTracker
import q.a.b.auth.AuthService
import app.common.ApplicationVisibility
import app.common.DeviceInfo
import app.config.FLIConfig
import app.data.GuideRepository
import app.offline.download.OfflineDownloader
import app.resume.controller.ResumePositionController
import app.resume.datasource.PrefResumePositionDataSource
import app.resume.datasource.SyncEvent
import app.ui.progress.ProgressBarRestorer
import app.ui.progress.ProgressRestorers
import app.ui.ToggleState
import app.prefs.AppPrefs
import app.video.model.MediaService
import app.video.model.MvpdProvider
import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import com.zeugmasolutions.localehelper.LocaleHelperApplicationDelegate
import rx.functions.Action1
import rx.subjects.BehaviorSubject
import tv.floatleft.flicore.config.FLIConfigModel

open class MainApplication(
    private val visibilityListener: VisibilityListener = VisibilityListener()
) : MultiDexApplication(), ApplicationVisibility.VisibilityListener {

    companion object {
        const val TAG = "BaseApplication"

        /** The running application, set in onCreate; screens reach it after they have left. */
        var instance: MainApplication? = null
    }

    open var appConfig: PlayerTracker? = null
    var deepLinkUri: Uri? = null
    var eventTracker: ResumePositionController? = null
    var clientConfig: AuthService? = null
    var session: MediaService? = null
    var navigationState: MvpdProvider? = null
    /**
     * Created eagerly, unlike navigationState, so observers can subscribe before any value exists;
     * a BehaviorSubject replays its latest item to each new subscriber.
     */
    var navigationSubject: BehaviorSubject<MvpdProvider>? = BehaviorSubject.create()
    var socialRepository: GuideRepository? = null

    private val contextWrapper: LocaleHelperApplicationDelegate = LocaleHelperApplicationDelegate()

    override var visibility: ApplicationVisibility
        get() = visibilityListener.visibility
        set(value) { visibilityListener.visibility = value }

    /**
     * Read through on every access rather than cached, so it reflects the config manager's current
     * model.
     */
    val configModel: FLIConfigModel
        get() = FLIConfig.requireConfig()

    val visibilityProvider: ProgressBarRestorer by lazy {
        ProgressRestorers.instance
    }

    /**
     * Lazy, so the SharedPrefs-backed cookie store is built only when first needed, for example by
     * an ApiClient's HTTP client.
     */
    val cookieJar: PersistentCookieJar by lazy {
        PersistentCookieJar(SetCookieCache(), SharedPrefsCookiePersistor(this))
    }

    /**
     * Cleared once [onCreate] has initialized services
     */
    var ready: Boolean = true

    private var debuggable = true

    val eventBus = EventBus

    var trackingEnabled: Boolean = true
        set(value) {
            // Every assignment, including those from the ToggleState subscription, is mirrored
            // into the analytics singleton.
            field = value
            FliAnalytics.trackingEnabled = value
        }

    val isVisible: Boolean
        get() = visibilityListener.isVisible

    /**
     * Re-reads the device flag into [debuggable].
     * @return the new value
     */
    fun isDebuggable(): Boolean {
        // Recomputed on each call, so callers get the current LAN state rather than the value
        // captured in onCreate.
        debuggable = DeviceInfo.isUsingLan(applicationContext)
        return debuggable
    }

    override fun attachBaseContext(base: Context) {
        // The context passed up is whatever contextWrapper.attachBaseContext returns for base, not base itself.
        super.attachBaseContext(contextWrapper.attachBaseContext(base))
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Lets the locale delegate react to the change after the framework has processed it.
        contextWrapper.onConfigurationChanged(this)
    }

    override fun onCreate() {
        super.onCreate()
        // Published before services are initialized.
        instance = this
        debuggable = DeviceInfo.isUsingLan(applicationContext)
        initializeServices()
        // Cleared only after initializeServices has returned without throwing.
        ready = false

        val analytics = FliAnalytics.playerAdapter
        analytics.trackAppStart(applicationContext)
    }

    override fun onForeground() {
        visibilityListener.onForeground()
    }

    override fun onBackground() {
        visibilityListener.onBackground()
    }

    /**
     * Configures analytics from the current config and listens for config updates
     */
    fun initRemoteConfig() {
        FliAnalytics.configureGoogleAnalytics(FLIConfig.requireConfig())
        // The tracker preference comes from saved user settings, and the property setter copies it
        // into analytics.
        trackingEnabled = AppPrefs.UserSettingsPrefs(this).getTrackerEnabled()
        applyAnalyticsConfig(configModel)
        observeRemoteConfig()
    }

    private fun initializeServices() {
        FLIConfig.getManager(applicationContext).start()
        visibilityListener.appContext = this
        registerActivityLifecycleCallbacks(ApplicationVisibility.VisibilityLifecycleCallbacks(this))

        eventTracker = ResumePositionController(PrefResumePositionDataSource(this))

        OfflineDownloader(applicationContext).ensureDirectory()

        // The subscriber holds the application; on a synced SyncEvent it fetches all resume
        // positions and redraws progress bars.
        EventBus.observe(SyncEvent::class.java)
            .subscribe(EventSubscriber(this))

        // The user-preferences switch turns event tracking on and off.
        EventBus.observe(ToggleState::class.java)
            .subscribe { trackingEnabled = it.enabled }
    }

    private fun applyAnalyticsConfig(model: FLIConfigModel) {
        // For each registered analytics bridge whose tag matches a Google account tag, ignoring
        // case, copies the config's dryRun flag. Bridges without a matching account keep their
        // current setting. For example, a bridge tagged "Main" matches an account tagged "main".
        FliAnalytics.listeners.forEach { (tag, bridge) ->
            val account = model.analytics.providers.google?.accounts?.firstOrNull { it.tag.equals(tag, true) }
            if (account != null) {
                bridge.dryRun = model.analytics.dryRun
            }
        }
    }

    private fun setupAnalyticsDefaults(model: FLIConfigModel) {
        // No Google provider means there is nothing to update.
        val google = model.analytics.providers.google ?: return

        val properties = google.accounts
            .filter { it.enabled }
            .map { it.id }

        // An empty list of enabled account ids leaves the flicast_ga bridge untouched; otherwise
        // only that bridge receives the ids.
        if (properties.isNotEmpty()) {
            FliAnalytics.listeners.entries
                .firstOrNull { it.key == "flicast_ga" }
                ?.value?.updateProperties(properties)
        }
    }

    private class EventSubscriber(
        private val mainApplication: MainApplication
    ) : Action1<SyncEvent> {
        override fun call(event: SyncEvent) {
            if (event.synced) {
                val eventTracker = mainApplication.eventTracker
                if (eventTracker != null) {
                    eventTracker.fetchAllPositions { _, dataModel ->
                        if (dataModel != null && dataModel.isNotEmpty()) {
                            mainApplication.visibilityProvider.restoreProgressBars(
                                dataModel,
                                com.wealthfront.magellan.support.SingleActivity.getNavigator().currentScreen().getView()
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Begins listening for remote configuration events.
     */
    private fun observeRemoteConfig() {
        FLIConfig.getManager(applicationContext)
            .addCallback("analytics_dry_run") {
                applyAnalyticsConfig(it)
                setupAnalyticsDefaults(it)
            }
    }
}
