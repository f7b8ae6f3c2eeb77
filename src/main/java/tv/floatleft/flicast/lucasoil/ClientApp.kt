package tv.floatleft.flicast.lucasoil

import app.base.MainApplication
import ads.AdManager
import ads.impl.DefaultAdAdapter
import ads.impl.VastTrackerBridge
import app.analytics.FliAnalytics as AnalyticsManager
import app.analytics.PlayerTracker
import analytics.bridge.FlicastJWBridge as JWAnalyticsBridge
import app.config.getApiConfig
import app.config.getAdsConfig
import app.config.getConfig
import app.logging.logfli
import app.content.repository.CatalogDataSource
import app.content.repository.ContentRepository
import app.player.PlayerAdapter
import app.ads.vast2.VastAdService
import app.ads.vast.AdsVastService
import app.player.presenter.PlayerPresenter
import app.auth.elrara.ElraraAuthManager
import app.data.SocialRepository
import tv.floatleft.flicast.app.data.sources.AppDataStore

class ClientApp : MainApplication() {

  override var appConfig:PlayerTracker? = PlayerAdapter()

  override fun onCreate() {
    super.onCreate()
    // A channel id in the ads config (read only by the ad SDK's PlayerPresenter) selects the SDK;
    // deviceAdInfoEnabled selects the VAST service that fills "__ifa__" with the device id.
    AdManager.adAdapter = if (getConfig().ads.channelId.isNotEmpty()) PlayerPresenter()
      else DefaultAdAdapter(if (getConfig().ads.deviceAdInfoEnabled) AdsVastService(this) else VastAdService(this))
    AdManager.initialize(this)
    // The VAST tracker bridge is registered only when the ads config has isDryRun set.
    if (getAdsConfig().isDryRun) {
      AnalyticsManager.registerBridge("dfp", VastTrackerBridge(this))
    }
    clientConfig = ElraraAuthManager(this, getApiConfig().endpoints.getValue("authentication").let { it.baseUrl + it.basePath })
    getApiConfig().let { adsConfig ->
      AppDataStore(this, adsConfig).let {
        session = ContentRepository(it, CatalogDataSource(this, it), this)
      }
      // The springboard's social calls go to the content API's host.
      socialRepository = SocialRepository(this, adsConfig.endpoints["categoryContent"])
    }
    // The bridge is added only when jwReseller exists, baseURL2 is non-blank and trackingIds2 is
    // non-null.
    getConfig().analytics.providers.jwReseller?.let {jwAnalytics ->
      if (jwAnalytics.baseURL.isNotBlank()) {
        jwAnalytics
      } else {
        null
      }
    }?.let { jwAnalytics ->
      jwAnalytics.trackingIds?.let {trackingIds ->
        "Initializing Flicast JW Analytics with tracking IDs $trackingIds".logfli(AnalyticsManager.tag)
        // Putting under the "flicast_jw" key replaces any bridge already stored under that key.
        AnalyticsManager.listeners.put("flicast_jw", JWAnalyticsBridge(trackingIds, getConfig().appInfo.publisher))
      }
    }
  }
}
