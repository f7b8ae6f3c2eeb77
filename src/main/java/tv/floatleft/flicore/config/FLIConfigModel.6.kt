package tv.floatleft.flicore.config

import org.json.JSONObject

class FLIConfigModel(
    private val map: Map<String, Any?>
) {
    /**
     * The null default makes delegated reads of absent ads keys return null instead of throwing.
     */
    val ads: Ads by lazy { Ads(adsMap.withDefault { null }) }
    /**
     * Delegation uses the property name as the key, so this reads the "adsMap" entry; a missing
     * key throws NoSuchElementException on first access.
     */
    private val adsMap: Map<String, Any?> by map
    /**
     * Built from the "adConfig" entry, not a "buttonConfig" key.
     */
    val buttonConfig: ButtonConfig by lazy { ButtonConfig(adConfig.withDefault { null }) }
    private val adConfig: Map<String, Any?> by map


    class Auth(map: Map<String, Any?>) {
        val enabled: Boolean by map
        val tve: Boolean by map
        val iap: Boolean by map
        val deviceLinking: Boolean by map
        val deviceLinkingActivationUrl: String by map
        val paywallBridge: Boolean by map
        val paywallBlocked: Boolean by map
        val iapViewBlocked: Boolean by map
        val iapViewReminders: Int by map
        val logoRedirectUrls: Map<String, String>? by map
        val showProviderGrid: Boolean by map
        val showProviderIcon: Boolean by map
        val comcastLogoUrl: String? by map
        val spectrumLogoUrl: String? by map
        val tveAppRedirectUrl: String by map
        val errorOrientation: String? by map
    }

    class PreferencesConfig(private val map: Map<String, Any?>) {
        val enabled: Boolean by map
        val availablePreferences: AvailablePreferences by lazy {
            AvailablePreferences((map["availablePreferences"] as Map<String, Any?>))
        }

        data class AvailablePreferences(private val map: Map<String, Any?>) {
            val trackerEvents: Boolean by map
        }
    }


    class GroupMap(private val map: Map<String, Any?>) {
        val groups: Map<String, MenuGroup> by lazy {
            // Each entry's value must itself be a map, or the cast throws ClassCastException.
            map.mapValues { MenuGroup((map[it.key] as Map<String, Any?>)) }
        }
    }


    class MenuGroup(private val map: Map<String, Any?>) {
        val labelResource: String by map
        val items: Map<String, MenuItem> by lazy {
            map.mapValues { MenuItem((map[it.key] as Map<String, Any?>)) }
        }
    }


    class MenuItem(private val map: Map<String, Any?>) {
        val screen: String by map
        val defaultActionScreen: Int by map
        val icon: String by map
        /**
         * Only this property tolerates an absent key; the others throw.
         */
        val url: String? by map.withDefault { null }
        val labelResource: String by map
        val authRequired: Boolean? by map
        val params: Params by lazy {
            Params(map["params"] as Map<String, Any?>)
        }


        class Params(map: Map<String, Any?>) {
            val toCoreSide: String? = map["toCoreSide"]?.toString()
            /**
             * The "toClientSide" entry must be present and a map, or construction fails.
             */
            val toClientSide: JSONObject? = (map["toClientSide"] as Map<String, Any?>).toJson()


            private fun Map<String, Any?>.toJson() =
                JSONObject(this as MutableMap<Any?, Any?>)
        }
    }

    class Live(map: Map<String, Any?>) {
        val enabled: Boolean by map
        val index: Int by map
        val interval: Long by map
    }
}
