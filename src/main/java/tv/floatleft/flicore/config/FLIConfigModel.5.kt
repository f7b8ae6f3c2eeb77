package tv.floatleft.flicore.config

class FLIConfigModel {

    lateinit var configVersion: Map<String, Any?>
    lateinit var adsLazy: Lazy<Ads>
    /**
     * Resolved on first access, so adsLazy must be assigned before then or an
     * UninitializedPropertyAccessException is thrown.
     */
    val ads:  Ads get() = adsLazy.value
    lateinit var buttonLazy: Lazy<Button>
    val button:  Button get() = buttonLazy.value

    lateinit var adConfig : Map<String, Any?>
    lateinit var appearanceMap: Map<String, Any?>
    lateinit var appMap: Map<String, Any?>
    lateinit var cacheMap: Map<String, Any?>

    // Settings are read from the backing map; a missing key throws NoSuchElementException.
    data class Analytics(
        private val map: Map<String, Any?>
    ) {
        val enabledMap = map
        val dryRunMap = map
        // A missing "keys" entry yields null rather than throwing.
        val keys: Map<String, Any?>? by lazy { map["keys"] as Map<String, Any?>? }
        val enabled: Boolean get() = enabledMap.getValue("enabled") as Boolean
        val dryRun: Boolean get() = dryRunMap.getValue("dryRun") as Boolean
        // A lazy property keeps its value after the first successful access, while the getter
        // properties re-read the map on every call.
        val providers : Providers by lazy { Providers(map["providers"] as Map<String, Any?>) }
        val playback: Playback by lazy { Playback(map["playback"] as Map<String, Any?>) }
        val videoMonitor: VideoMonitor by lazy { VideoMonitor(map["videoMonitor"] as Map<String, Any?>) }

        data class Providers(
            private val map: Map<String, Any?>
        ) {
            /**
             * Although the property type is nullable, a missing "google" entry throws on first
             * access because the value is cast to a non-null Map.
             */
            val google: Google? by lazy { Google(map["google"] as Map<String, Any?>) }
            val jwReseller: JWReseller? by lazy { JWReseller(map["jwReseller"] as Map<String, Any?>) }
            val customProvider: CustomProvider? by lazy { CustomProvider(map["customProvider"] as Map<String, Any?>) }
            data class Google(
                private val map: Map<String, Any?>
            ) {
                /**
                 * Each entry becomes one Account, in list order, and an empty list gives no
                 * accounts.
                 */
                val accounts: List<Account> by lazy { createAccounts(map["accounts"] as List<Map<String, Any?>>) }
                data class Account(
                    private val map: Map<String, Any?>
                ) {
                    val idMap = map
                    val enabledMap = map
                    val tagMap = map
                    val id: String get() = idMap.getValue("id") as String
                    val enabled: Boolean get() = enabledMap.getValue("enabled") as Boolean
                    val tag: String get() = tagMap.getValue("tag") as String
                }

                val dimensionMap = map

                private fun createAccounts(list: List<Map<String, Any?>>): List<Account> {
                    return list.map { Account(it) }
                }

                val customDimensionMap : Map<String, String> get() = dimensionMap.getValue("customDimensionMap") as Map<String, String>
            }
            data class JWReseller(
                private val map: Map<String, Any?>
            ) {
                val baseUrlMap = map
                val packageNameMap = map
                val trackingIdsMap = map

                val baseURL: String get() = baseUrlMap.getValue("baseURL") as String
                val packageName: String get() = packageNameMap.getValue("packageName") as String
                val trackingIds: List<String> get() = trackingIdsMap.getValue("trackingIds") as List<String>
            }
            data class CustomProvider(
                private val map: Map<String, Any?>
            ) {
                val enabledMap = map
                val enableLoggingMap = map
                val analyticsKeyMap = map
                val enabled: Boolean get() = enabledMap.getValue("enabled") as Boolean
                val enableLogging: Boolean get() = enableLoggingMap.getValue("enableLogging") as Boolean
                val analyticsKey: String get() = analyticsKeyMap.getValue("analyticsKey") as String
            }
        }
        // This is not a data class, so two instances are equal only if they are the same object.
        class Playback(
            map: Map<String, Any?>
        ) {
            val progressPercentilesMap = map
            val progressQuantilesMap = map
            val heartbeatIntervalMap = map
            /**
             * Any Number is accepted, so an integer such as 30 in the map is read as 30.0.
             */
            val heartbeatInterval: Double get() = (heartbeatIntervalMap.getValue("heartbeatInterval") as Number).toDouble()
            val progressPercentiles : List<Double> get() = progressPercentilesMap.getValue("progressPercentiles") as List<Double>
            val progressQuantiles : List<Double> get() = progressQuantilesMap.getValue("progressQuantiles") as List<Double>
        }
        class VideoMonitor(
            map: Map<String, Any?>
        ) {
            val enabledMap = map
            val accountIdMap = map
            val accountId: String get() = accountIdMap.getValue("accountId") as String
            val enabled: Boolean get() = enabledMap.getValue("enabled") as Boolean
        }

    }
}
