package tv.floatleft.flicore.config

import app.offline.download.DisplayMode
import app.shared.lib.util.log.logPrint
import app.shared.lib.util.text.sanitizeName

class FLIConfigModel(private val configMap: Map<String, Any>) {

    val appearanceMap: Map<String, Any>
    val buttonLazy: Lazy<ButtonConfig>
    val adsLazy: Lazy<Ads>
    val cacheMap: Map<String, Any>

    /**
     * Reads a flat map of button settings. buttonType is resolved when the object is built, so a
     * bad value fails construction, while the other getters fail only when read.
     */
    class ButtonConfig(private val rawMap: Map<String, Any>) {

        private val enabledMap: Map<String, Any> = rawMap

        // Picks the enum constant whose normalized name matches the configured value, ignoring case.
        val buttonType: DisplayMode = (rawMap["buttonType"] as String).let { value ->
            DisplayMode.values().firstOrNull {
                sanitizeName(it.name).equals(sanitizeName(value), ignoreCase = true)
            } ?: run {
                logPrint(
                    "value \"$value\" was not found in Enum \"${DisplayMode::class.java.name}\". Allowed values: [${DisplayMode.values().joinToString(", ")}]",
                    "ERROR",
                    6
                )
                // Thrown after logging the allowed names. A missing or non-string buttonType fails
                // earlier, at the String cast.
                throw IllegalArgumentException()
            }
        }

        val progressBarMap: Map<String, Any> = rawMap

        val globalProgressMap: Map<String, Any> = rawMap

        val authenticationMap: Map<String, Any> = rawMap

        val subscriptionMap: Map<String, Any> = rawMap

        // Lazy, so a missing or non-map "rules" entry surfaces on first access, not at
        // construction.
        val rules: Rules by lazy { Rules(rawMap["rules"] as Map<String, Any>) }

        val autoDelete: AutoDelete by lazy { AutoDelete(rawMap["autoDelete"] as Map<String, Any>) }

        // Re-read on every access. An absent key throws NoSuchElementException, and a non-boolean
        // value throws ClassCastException.
        val isEnabled: Boolean get() = enabledMap.getValue("enabled") as Boolean

        data class Rules(private val map: Map<String, Any>) {
            val bitrateMap: Map<String, Any> = map
            val downloadsMap: Map<String, Any> = map

            /**
             * Casting through Number accepts any numeric type. toInt() truncates, so 2500.9
             * becomes 2500.
             */
            val maxBitrateToDownload: Int get() = (bitrateMap.getValue("maxBitrateToDownload") as Number).toInt()
            val maxDownloadsAllowed: Int get() = (downloadsMap.getValue("maxDownloadsAllowed") as Number).toInt()
        }

        data class AutoDelete(private val map: Map<String, Any>) {
            val afterLogoutMap: Map<String, Any> = map
            val expiredSubscriptionMap: Map<String, Any> = map
            val inactivityMap: Map<String, Any> = map

            val isAfterLogout: Boolean get() = afterLogoutMap.getValue("afterLogout") as Boolean
            val isExpiredSubscription: Boolean get() = expiredSubscriptionMap.getValue("expiredSubscription") as Boolean
            val inactivityDays: Int get() = (inactivityMap.getValue("inactivityDays") as Number).toInt()
        }

        val isIndividualProgressBar: Boolean get() = progressBarMap.getValue("individualProgressBar") as Boolean
        val isGlobalProgressBar: Boolean get() = globalProgressMap.getValue("globalProgressBar") as Boolean
        val isAuthenticationRequired: Boolean get() = authenticationMap.getValue("authenticationRequired") as Boolean
        val isSubscriptionRequired: Boolean get() = subscriptionMap.getValue("subscriptionRequired") as Boolean

    }

}
