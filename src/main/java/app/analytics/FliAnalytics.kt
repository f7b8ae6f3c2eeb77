package app.analytics

import analytics.bridge.AnalyticsBridge
import analytics.bridge.FlicastGABridge
import app.analytics.event.EventListener2
import app.analytics.event.BaseEvent
import analytics.reporter.ReporterBase
import app.analytics.tracker.AdTracker
import app.analytics.tracker.AppTracker
import app.analytics.tracker.AuthTracker
import app.analytics.tracker.ErrorTracker
import app.analytics.tracker.NavigationTracker
import app.analytics.tracker.PlaybackTracker
import app.analytics.tracker.SessionTracker
import tv.floatleft.flicore.config.FLIConfigModel
import ads.tracking.AccessLevel
import app.video.model.SearchResponse

/**
 * Sets up handling for analytics bridges and calls them with data based on the events received.
 */
object FliAnalytics : EventListener2 {
    val tag = "FLIAnalytics"
    override val listeners = mutableMapOf<String, AnalyticsBridge<*>>()
    /**
     * Registers a subscriber for tracking events
     */
    fun registerBridge(name: String, bridge: AnalyticsBridge<out ReporterBase>) {
        // Keyed by name, so registering an existing name replaces that bridge.
        listeners[name] = bridge
    }


    /**
     * Each tracker is created on first access and reports back through this object.
     */
    val playerAdapter by lazy { AppTracker(this) }
    val configAdapter by lazy { PlaybackTracker(this) }
    val sessionAdapter by lazy { AdTracker(this) }
    val reportAdapter by lazy { NavigationTracker(this) }
    val trackingAdapter by lazy { AuthTracker(this) }
    val eventAdapter by lazy { ErrorTracker(this) }
    val adsAdapter by lazy { SessionTracker(this) }

    /**
     * The last search and its results, kept for reporting.
     */
    var searchResponse: SearchResponse? = null

    fun setAuthenticationStatus(level: AccessLevel) {
        trackingAdapter.updateState(level)
    }

    /**
     * Sends the pending auth state (Login on the first call).
     */
    fun start() {
        trackingAdapter.flush()
    }

    fun isReady(): Boolean = listeners.isNotEmpty()

    /**
     * Follows the user-preferences switch; while false no event reaches the bridges.
     */
    var trackingEnabled = true

    override fun track(event: BaseEvent) {
        if (trackingEnabled) super.track(event)
    }

    /**
     * Takes the current application configuration and registers a Google analytics bridge with the IDs specified.
     */
    fun configureGoogleAnalytics(config: FLIConfigModel) {
        // With no Google provider or no accounts, no bridge is registered.
        config.analytics.providers.google?.accounts?.also { accounts ->
            val gaIds = accounts.filter(FLIConfigModel.Analytics.Providers.Google.Account::enabled)
                .mapTo(mutableListOf(), FLIConfigModel.Analytics.Providers.Google.Account::id).let {
                    // No enabled accounts maps to null, so no bridge is created with zero IDs.
                    if (it.isEmpty()) null else it
                }


            gaIds?.also {
                val message = "Initializing Flicast Google Analytics with tracking IDs $gaIds"
                // The fixed key means a later call replaces the earlier Google Analytics bridge.
                listeners["flicast_ga"] = FlicastGABridge(gaIds, config.appInfo.publisher)
            }
        }
    }
}
