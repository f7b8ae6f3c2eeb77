package tv.floatleft.flicore.config

import androidx.annotation.Keep
import app.ads.util.sanitizeName
import app.common.ReminderType
import app.logging.logPrint

class FLIConfigModel(private val map: Map<String, Any?>) {

    @Keep
    data class Updater internal constructor(private val map: Map<String, Any?>) {
        val enabled: Boolean by map
        val maxWaitDaysToForceUpdate: Int by map

        // Resolves the configured name to a ReminderType constant, ignoring case
        val remindersType: ReminderType = (map["remindersType"] as String).let { value ->
            ReminderType.values().firstOrNull {
                sanitizeName(it.name).equals(sanitizeName(value), ignoreCase = true)
            } ?: run {
                logPrint(
                    "value \"$value\" was not found in Enum \"${ReminderType::class.java.name}\". " +
                        "Allowed values: [${ReminderType.values().joinToString(", ")}]",
                    "ERROR",
                    6
                )
                // The error is logged before throwing because the exception carries no message.
                throw IllegalArgumentException()
            }
        }
    }

    @Keep
    data class AppInfo internal constructor(private val map: Map<String, String>) {
        val appName: String by map
        val appDescription: String by map
        val partnerInfoLink: String by map
        val termsOfUse: String by map
        val privacyPolicy: String by map
        val eula: String by map
        val publisher: String by map
        val clientContactLabel: String by map
        var updateMessage: String by map
        val copyRight: String by map
        val analyticsOptOut: String by map
        var paywallDescription: String by map
    }

    class Endpoint(private val map: Map<String, Any?>) {
        val baseUrl: String by map
        val basePath: String by map
        val headers: Map<String, String> by map
        val params: Map<String, String> by map
        val id: String by map
    }

    /**
     * Every key in this map is an endpoint name, and each one becomes an Endpoint.
     */
    class Api internal constructor(private val map: Map<String, Any?>) {
        val endpoints: Map<String, Endpoint> by lazy {
            mutableMapOf<String, Endpoint>().apply {
                map.entries.forEach {
                    // Each entry's value must itself be a map. A non-map value throws a
                    // ClassCastException the first time endpoints is read, not when the Api is
                    // built.
                    put(it.key, Endpoint(map[it.key] as Map<String, Any?>))
                }
            }
        }
    }

    class Chromecast(private val map: Map<String, Any?>) {
        val enabled: Boolean by map
    }

    class Guide(private val enabledMap: Map<String, Any?>) {
        val enabled: Boolean by enabledMap
        val autoHideTimeout: Long by enabledMap
        val confirmPlay : Boolean by enabledMap
        val enableNoStreamError: Boolean by enabledMap
        val countdownLive: Boolean by enabledMap
    }

    class Live internal constructor(map: Map<String, Any?>) {
        val interval: Long by map
        val index: Int by map
        val enabled: Boolean by map
    }

    class LandscapeConfig(private val map: Map<String, Any?>) {
        val landscapeEnabled: Boolean by map
    }

    @Keep
    data class DirectSupport(private val map: Map<String, Any?>) {
        val emails: List<String> by map
        val enabled: Boolean by map
        val secondsToNextEmail: Int by map
    }

    /**
     * Map-delegated properties look up the key matching the property name on every read. A missing
     * key throws NoSuchElementException, and a mismatched type fails at the read, not at
     * construction.
     */
    val refreshInterval: Long by map
    val configVersion: String by map
    val trackingEnabled: Boolean by map
    val streamEnabled: Boolean by map
    val scheduleEnabled: Boolean by map
    val alarmSchedulingEnabled: Boolean by map
    val featureEnabled: Boolean by map
    val adsEnabled: Boolean by map
    val enabledFeatures: List<String> by map

    /**
     * These sections are built lazily, so a missing key (NoSuchElementException) or a wrong type
     * only fails on the first read of that property. If that first read throws, the next read runs
     * the initializer again.
     */
    val updater: Updater by lazy { Updater(map.getValue("updater") as Map<String, Any?>) }
    val appInfo: AppInfo by lazy { AppInfo(map.getValue("appInfo") as Map<String, String>) }
    val supportConfig: DirectSupport by lazy { DirectSupport(map.getValue("directSupport") as Map<String, Any?>) }
    val api: Api by lazy { Api(map.getValue("endpoints") as Map<String, Any?>) }
    val guide: Guide by lazy { Guide(map.getValue("guide") as Map<String, Any?>) }
    val chromecast: Chromecast by lazy { Chromecast(map.getValue("chromecast") as Map<String, Any?>) }
    val settings: Settings by lazy { Settings(map.getValue("settings") as Map<String, Any?>) }
    val grid: Grid by lazy { Grid(map.getValue("grid") as Map<String, Any?>) }
    val ads: Ads by lazy { Ads(map.getValue("ads") as Map<String, Any?>) }
    val analytics2: Analytics by lazy { Analytics(map.getValue("analytics") as Map<String, Any?>) }
    val auth: Auth by lazy { Auth(map.getValue("auth") as Map<String, Any?>) }
    val player: Video by lazy { Video(map.getValue("video") as Map<String, Any?>) }
    val live: Live by lazy { Live(map.getValue("live") as Map<String, Any?>) }
    val featureConfig: FeatureConfig by lazy { FeatureConfig(map.getValue("features") as Map<String, Any?>) }
    val itemsProperties: ItemsProperties by lazy { ItemsProperties(map.getValue("itemsProperties") as Map<String, Any?>) }
    val preferences: PreferencesConfig by lazy { PreferencesConfig(map.getValue("preferences") as Map<String, Any?>) }

    companion object {
        const val VERSION = "1.0"
    }
}
