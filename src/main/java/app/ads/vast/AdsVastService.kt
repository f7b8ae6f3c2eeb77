package app.ads.vast

import app.base.MainApplication
import app.common.InstallationInfo
import tv.floatleft.flicore.ads.vast.VastService

open class AdsVastService(private val app: MainApplication) : VastService(app) {
    private val deviceInfo: InstallationInfo = InstallationInfo(app)
    /**
     * Read once at construction, then reused for every URL resolved.
     */
    private val advertisingId: String = deviceInfo.androidId

    // Fills the "__ifa__" macro of the VAST URL with the device id
    override fun resolveVastUrl(vastUrl: String): String {
        // Every occurrence is replaced, after the superclass has resolved its own macros.
        return super.resolveVastUrl(vastUrl).replace("__ifa__", advertisingId)
    }
}
