package tv.floatleft.flicore.config

data class FLIConfigModel(
    val environment: String,
    val networkEnvironment: String? = null,
    val networkConfig: NetworkConfig,
    val featuresMap: Map<String, Any>,
    val featureFlags: Map<String, Any>? = null,
    val colors: FLIConfigColors,
    val ui: FLIConfigUI,
    val adsMap2: Map<String, Any?>,
    val commerceMap: Map<String, Any>,
    val purchaseMap: Map<String, Any>,
    val authenticationMap: Map<String, Any>,
    val analyticsMap2: Map<String, Any?>,
    val cacheMap: Map<String, Any>,
    val contentDetailsMap: Map<String, Any>,
    val appearanceMap: Map<String, Any>,
    val analyticsMap: Map<String, Any?>,
    val playerOptions: PlayerOptions,
    val navigation: Navigation,
) {

    /**
     * Each property reads the map under its own name on every access. A missing key throws
     * NoSuchElementException, and a value of another boxed type, such as an Int where Long is
     * expected, throws ClassCastException.
     */
    class PlayerOptions(private val map: Map<String, Any?>) {
        val orientation: String? by map
        val displayOptions: Boolean by map
        val displayLiveOptions: Boolean by map
        val autoPlayContent: Boolean by map
        val embeddedCaptions: Boolean by map
        val resumeMinDuration: Long by map
        val resumeMinPosition: Long by map
        val resumeMaximumProgress: Float by map
        val disableOverlayDuringTransition: Boolean by map
        val maxInitialBitrate: Int by map
        val forcedUserAgent: String? by map
        /**
         * This is built once on first access and throws if "stillWatching" is absent or not a map.
         */
        val stillWatching: StillWatching by lazy {
            StillWatching(map["stillWatching"] as Map<String, Any?>)
        }

        data class StillWatching(private val map: Map<String, Any?>) {
            val enabled: Boolean by map
            val showDialogAfterInactivitySeconds: Int by map
            val closeDialogAfterInactivitySeconds: Int by map
        }
    }

    data class Navigation(private val map: Map<String, Any>) {
        val searchEnabled: Boolean by map
        val optionsEnabled: Boolean by map
        val favoritesPrompt: Boolean by map
        val allowEmptyContent: Boolean by map
        val showSeriesActions: Boolean by map
        val contentSelection: ContentSelection by lazy {
            ContentSelection(map["contentSelection"] as Map<String, String>)
        }
        val navigationMenu: NavigationMenu by lazy {
            NavigationMenu(map["navigationMenu"] as Map<String, Any?>)
        }
        val menuKeyPrompt: MenuKeyPrompt by lazy {
            MenuKeyPrompt(map["menuKeyPrompt"] as Map<String, String>)
        }

        /**
         * Only the map takes part in equals, hashCode and copy, so goToVideoPlayerFlag is ignored
         * there and resets to false on copy.
         */
        data class ContentSelection(private val map: Map<String, Any>) {
            // Runtime flag, not read from the config map.
            var goToVideoPlayerFlag = false

            val goToVideoPlayer: Boolean by map
        }

        data class MenuKeyPrompt(private val map: Map<String, Any>) {
            val display: String by map
        }

        data class NavigationMenu(private val map: Map<String, Any?>) {
            val animationEnabled: Boolean by map
            val enabled: Boolean by map
            val displayOnNavigate: Boolean by map
            val authDismissDuration: Long by map
            val buttonPressDelay: Long by map
            val persist: Boolean by map
            val leaveAppPrompt: Boolean by map
            val logo: String? by map
            val alignMenuRightOfLogo: Boolean? by map
            val underline: Boolean? by map
            val navigationMenuItems: NavigationMenuItems? by lazy {
                NavigationMenuItems(map["navigationMenuItems"] as Map<String, Any?>)
            }
            val secondNavigationMenuItems: NavigationMenuItems? by lazy {
                // The safe cast means a missing or non-map entry gives an empty menuItems map
                // instead of an exception, unlike navigationMenuItems above.
                NavigationMenuItems(map["secondNavigationMenuItems"] as? Map<String, Any?>)
            }
        }

        data class NavigationMenuItems(private val map: Map<String, Any?>?) {
            /**
             * Built once, on first access. Every value must itself be a map or the cast throws,
             * and a null map gives an empty result.
             */
            val menuItems: Map<String, MenuItem> by lazy {
                val menuItems = mutableMapOf<String, MenuItem>()

                map?.forEach {
                    val navItem = it.key
                    val navMap = map[it.key] as Map<String, Any?>
                    menuItems[navItem] = MenuItem(navMap)
                }

                menuItems
            }
        }
    }
}
