package tv.floatleft.flicast.lucasoil

import app.base.MainApplication
import ads.AdManager
import ads.impl.DefaultAdAdapter
import ads.impl.VastTrackerBridge
import app.lib.base.analytics.AnalyticsManager
import app.analytics.PlayerTracker
import app.lib.base.analytics.bridge.JWAnalyticsBridge
import app.lib.base.config.getAdsConfig
import app.lib.base.config.getBrandingConfig
import app.lib.base.config.getConfig
import app.lib.base.util.logging.logPrint
import app.content.repository.CatalogDataSource
import app.content.repository.ContentRepository
import app.player.PlayerAdapter
import app.ads.vast2.VastAdService
import app.auth.elrara.ElraraAuthManager
import tv.floatleft.flicast.app.data.sources.AppDataStore

class ClientApp : MainApplication() {

  override var appConfig:PlayerTracker? = PlayerAdapter()

  override fun onCreate() {
    super.onCreate()
    AdManager.instance.adapter = DefaultAdAdapter(VastAdService(this))
    // The VAST tracker bridge is registered only when branding config has isDryRun set.
    if (getBrandingConfig().isDryRun) {
      AnalyticsManager.instance.registerBridge("dfp", VastTrackerBridge(this))
    }
    clientConfig = ElraraAuthManager(this, "https://auth-api.example/users/")
    getAdsConfig().let { adsConfig ->
      AppDataStore(this, adsConfig).let {
        session = ContentRepository(it, CatalogDataSource(this, it), this)
      }
    }
    // The bridge is added only when jwReseller exists, baseURL2 is non-blank and trackingIds2 is
    // non-null.
    getConfig().analytics.providers.jwReseller?.let {jwAnalytics ->
      if (jwAnalytics.baseURL2.isNotBlank()) {
        jwAnalytics
      } else {
        null
      }
    }?.let { jwAnalytics ->
      jwAnalytics.trackingIds2?.let {trackingIds ->
        logPrint("Initializing Flicast JW Analytics with tracking IDs $trackingIds", AnalyticsManager.instance.logTag)
        // Putting under the "flicast_jw" key replaces any bridge already stored under that key.
        AnalyticsManager.instance.bridges.put("flicast_jw", JWAnalyticsBridge(trackingIds, getConfig().appInfo.publisher))
      }
    }
  }
}
