/*
 * Loads VAST ad XML and fires ad tracking URLs over Retrofit in XML mode. loadVast rejects invalid
 * URLs, then either goes through loadVastWithTracking, which first records the device's
 * limit-ad-tracking state and advertising id in adTracker, or calls requestVast directly.
 * requestVast passes the URL through the resolveVastUrl hook and calls initRetrofit with that
 * URL's scheme and host before requesting the full URL. fireTrackingEvent follows the same
 * base-URL step and enqueues the request with a VastServiceCallback.
 */
package tv.floatleft.flicore.ads.vast

import android.net.Uri
import android.provider.Settings
import android.webkit.URLUtil
import app.base.ApiClient
import app.base.MainApplication
import app.config.getAdsConfig
import app.video.model.DeviceAdInfo
import java.net.URI
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url
import rx.Observable
import tv.floatleft.flicore.data.domain.Vast

open class VastService(app:MainApplication) : ApiClient(app, null, ApiClient.Mode.XML) {
    companion object {
        const val TAG = "VastService"
        const val LIMIT_AD_TRACKING_KEY = "limit_ad_tracking"
        const val ADVERTISING_ID_KEY = "advertising_id"
    }

    internal val appContext = app
    /**
     * Filled on each tracked load; the advertising id is kept only while limit-ad-tracking is off,
     * otherwise it is cleared to null.
     */
    internal val adTracker = DeviceAdInfo()

    interface VastServiceInterface {
        @GET
        fun requestVastXml(@Url url:String): Observable<Vast>
        @GET
        fun fireEvent(@Url url:String): Call<ResponseBody>
    }

    private fun loadVastWithTracking(vastUrl:String): Observable<Vast>? {
        try {
            // getInt without a default throws when the setting is absent; the catch then leaves
            // adTracker unchanged and the VAST request still goes ahead.
            adTracker.isLimitAdTrackingEnabled = Settings.Secure.getInt(appContext.contentResolver, LIMIT_AD_TRACKING_KEY) == 1
            if (adTracker.isLimitAdTrackingEnabled == false) {
                adTracker.advertisingIdentifier = Settings.Secure.getString(appContext.contentResolver, ADVERTISING_ID_KEY)
            } else {
                adTracker.advertisingIdentifier = null
            }
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }
        return requestVast(vastUrl)
    }

    /**
     * Subclass hook. The result is the URL requested (and picks the base URL); by default it is the
     * URL unchanged.
     */
    open fun resolveVastUrl(vastUrl:String):String {
        return vastUrl
    }

    open fun requestVast(vastUrl:String):Observable<Vast>? {
        // Only the scheme and host form the base URL, so any port and path are left out of it; the
        // full resolved URL is sent through @Url.
        val validateUri = URI.create(resolveVastUrl(vastUrl))
        initRetrofit(validateUri.scheme + "://" + validateUri.host)
        return retrofit?.create(VastServiceInterface::class.java)?.requestVastXml(validateUri.toString())
    }

    fun loadVast(vastUrl:String): Observable<Vast>? {
        val isValidUrl = URLUtil.isValidUrl(vastUrl)
        val isEnabled = getAdsConfig().enabled
        // The tracking request is always built for a valid URL, but only used when enabled
        if (!isValidUrl) return Observable.empty()
        // When ads are disabled, or the tracking path yields null, this falls back to a plain
        // requestVast; if that is null as well, the result is an empty Observable.
        return (loadVastWithTracking(vastUrl).takeIf { isEnabled && isValidUrl } ?:
        (requestVast(vastUrl))?.takeIf { isValidUrl }) ?: Observable.empty()
    }

    fun fireTrackingEvent(trackingEventURL:String) {
        // An invalid URL is dropped with no error; a valid one is enqueued, so the request runs
        // asynchronously and its outcome goes only to VastServiceCallback.
        if (URLUtil.isValidUrl(trackingEventURL)) {
            val validateUri = Uri.parse(trackingEventURL)
            initRetrofit(validateUri.scheme + "://" + validateUri.host)
            val vsi = retrofit?.create(VastServiceInterface::class.java)
            vsi?.fireEvent(trackingEventURL)?.let {
                it.enqueue(VastServiceCallback(trackingEventURL))
            }
        }
    }
}
