/*
 * Rewrites VAST tag URLs for the base service by filling the correlator placeholder, then passing
 * the result through urlEncodeSpaces.
 */
package app.ads.vast2

import app.base.MainApplication
import app.ads.util.urlEncodeSpaces
import tv.floatleft.flicore.ads.vast.VastService

class VastAdService(app: MainApplication) : VastService(app) {
    val app = app

    override fun resolveVastUrl(vastUrl: String): String {
        var vastUrl = vastUrl
        // One random value between zero and the current epoch milliseconds, inclusive, replaces
        // every placeholder occurrence.
        vastUrl = vastUrl.replace("__correlator__", (0..System.currentTimeMillis()).random().toString())

        return vastUrl.urlEncodeSpaces()
    }
}
