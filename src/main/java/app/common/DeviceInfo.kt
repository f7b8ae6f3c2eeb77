/*
 * Answers questions about the running device from Android system services: screen size and a
 * width-based scale, dp-to-pixel conversion, TV, tablet or phone and orientation checks, and
 * whether the active network is LAN or mobile data. Everything sits on the companion, so callers
 * need no instance. Screen size and scale are computed once and cached, while every other check
 * reads its service or configuration on each call. describe gathers these results into a
 * marker-tagged string and then rewrites the markers for the requested style.
 */
package app.common

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.net.ConnectivityManager
import app.ads.util.replaceMultiple
import kotlin.math.roundToLong

/**
 * Device information helpers: screen metrics, device type and network type checks.
 */
class DeviceInfo {

    companion object DeviceQueries {

        /* --------------------------------------------- */
        /* CACHED VALUES (lazy → compute once)           */
        /* --------------------------------------------- */

        // Screen size in pixels, computed once
        @JvmStatic
        val screenSize: Size by lazy {
            // Reads the system display metrics rather than a Context's, and only on first access,
            // so later rotation or display changes are not reflected in the cached size.
            val metrics = Resources.getSystem().displayMetrics
            Size(metrics.widthPixels, metrics.heightPixels)
        }

        // Scale relative to a 1080 px reference
        @JvmStatic
        val scaleFactor: Double by lazy {
            // Width divided by 1080, e.g. a 720 px-wide screen gives 0.667 and a 1440 px one gives
            // 1.333; it is built from the cached width, so it stays fixed as well.
            screenSize.width / 1080.0
        }

        /* --------------------------------------------- */
        /* DP ↔ PX CONVERSION                            */
        /* --------------------------------------------- */

        @JvmStatic
        fun dpToPx(dp: Float): Long {
            val density = Resources.getSystem().displayMetrics.densityDpi
            // densityDpi over the 160 dpi baseline is the density multiplier: at 480 dpi, 10 dp
            // becomes 3.0 × 10 = 30 px, rounded to the nearest whole pixel.
            return (density / 160.0 * dp).roundToLong()
        }

        /* --------------------------------------------- */
        /* DEVICE CHECKS                                 */
        /* --------------------------------------------- */

        @JvmStatic
        fun isFireOs(ctx: Context): Boolean {
            return ctx.packageManager.hasSystemFeature("com.amazon.software.fireos")
        }

        @JvmStatic
        fun isPortrait(ctx: Context): Boolean {
            // A square display is not portrait, so it is reported as Landscape.
            return ctx.resources.displayMetrics.widthPixels <
                    ctx.resources.displayMetrics.heightPixels
        }

        @JvmStatic
        fun isNetworkConnected(ctx: Context): Boolean {
            val cm = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // With no active network the safe call yields null, which is not equal to true, so the
            // result is false.
            return cm.activeNetworkInfo?.isConnected == true
        }

        @JvmStatic
        fun isTablet(ctx: Context): Boolean {
            // TVs are ruled out first, so a TV is never classed as a tablet; other devices need a
            // smallest width of at least 600 dp.
            return !isTv(ctx) && ctx.resources.configuration.smallestScreenWidthDp >= 600
        }

        @JvmStatic
        fun isTv(ctx: Context): Boolean {
            val uiModeManager = ctx.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
            return uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
        }

        /**
         * A phone: neither a TV nor a tablet.
         */
        @JvmStatic
        fun isMobile(ctx: Context): Boolean = !isTv(ctx) && !isTablet(ctx)


        /* --------------------------------------------- */
        /* NETWORK TYPE CHECKS                           */
        /* --------------------------------------------- */

        // Wi-Fi or Ethernet
        @JvmStatic
        fun isUsingLan(ctx: Context): Boolean {
            // Connectivity is checked before the active network's type is matched; a null type is
            // not in the list, so the result is false.
            return isNetworkConnected(ctx) &&
                    ((ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
                        .activeNetworkInfo?.type in listOf(
                        ConnectivityManager.TYPE_WIFI,
                        ConnectivityManager.TYPE_ETHERNET
                    ))
        }

        @JvmStatic
        fun isUsingMobileData(ctx: Context): Boolean {
            // WiMAX counts as mobile data here, alongside the cellular type variants.
            return isNetworkConnected(ctx) &&
                    ((ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
                        .activeNetworkInfo?.type in listOf(
                        ConnectivityManager.TYPE_MOBILE,
                        ConnectivityManager.TYPE_MOBILE_DUN,
                        ConnectivityManager.TYPE_MOBILE_HIPRI,
                        ConnectivityManager.TYPE_MOBILE_MMS,
                        ConnectivityManager.TYPE_MOBILE_SUPL,
                        ConnectivityManager.TYPE_WIMAX
                    ))
        }

        /* --------------------------------------------- */
        /* PROFILE / INFO BUILDER                        */
        /* --------------------------------------------- */

        fun describe(ctx: Context, style: String? = "plain"): String {
            val infoText = buildInfoText(ctx)

            // Any style other than plain or html, including null, selects the else mapping instead
            // of a marker rewrite.
            val replacements = when (style) {
                "plain" -> mapOf("{" to "", "}" to "", "[" to "", "]" to "", "&&" to "\n")
                "html"  -> mapOf("{" to "<h3>", "}" to "</h3>", "[" to "<b>", "]" to "</b>", "&&" to "<br/>")
                else    -> mapOf("" to "")
            }

            return infoText.replaceMultiple(replacements)
        }

        // Markers ({ }, [ ], &&) are replaced according to the requested style
        private fun buildInfoText(ctx: Context): String {
            // Device type is decided TV first, then tablet, else Mobile, the same precedence
            // isMobile uses.
            return "{DeviceInfo}" +
                    "[screenSize:] " + screenSize + "&&" +
                    "[usingLAN:] " + isUsingLan(ctx) + "&&" +
                    "[usingMobileData:] " + isUsingMobileData(ctx) + "&&" +
                    "[deviceType:] " + (if (isTv(ctx)) "TV" else if (isTablet(ctx)) "Tablet" else "Mobile") + "&&" +
                    "[orientation:] " + if (isPortrait(ctx)) "Portrait" else "Landscape"
        }
    }
}
