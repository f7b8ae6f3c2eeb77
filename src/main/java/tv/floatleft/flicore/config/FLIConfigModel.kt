/*
 * Wraps a raw configuration map in typed, read-only views. Most scalar settings are Kotlin
 * properties delegated to a map, so each one is looked up by its own name every time it is read.
 * Each section is a nested class that is built from its sub-map the first time its property is
 * read. Before any lookup, string values that begin with "@" are replaced by entries from the raw
 * map's "resources" section. Several sections turn configured names into enum constants as soon as
 * they are built, logging the allowed names and throwing IllegalArgumentException when nothing
 * matches. Nothing is validated up front: a missing key or a value of the wrong type fails only
 * when that property or section is first read. Theme and its nested classes are inner classes,
 * which lets the font specs reach this model's AssetManager and lets category paging read the row
 * limits.
 */
package tv.floatleft.flicore.config

import android.content.res.AssetManager
import app.common.InstallationInfo
import app.ads.util.mapLeafValues
import androidx.annotation.Keep
import app.ads.util.escapeValues
import app.common.InAppUpdater.ReminderType
import app.logging.logfli
import app.config.StillWatchingFormat
import app.ui.rows2.CategoryRowAdapter.RowLayout
import app.offline.download.DisplayMode
import q.a.b.r.config.BackgroundStyles.BackgroundStyle
import org.json.JSONObject
import q.a.b.j.a.font.TypefaceProvider
import q.a.b.r.splash.SplashView.ShowFrequency
import q.a.b.r.splash.SplashView.SplashMediaType
import app.ads.util.getDelegatedFieldValue
import kotlin.reflect.KProperty

/**
 * Keeps the unresolved map in _map and serves every lookup from the resolved copy in map.
 * resolveResource still walks _map, so references are always followed through the unresolved
 * "resources" section, and a reference found there is resolved by a further recursive call.
 */
class FLIConfigModel(
  val assets: AssetManager,
  private val _map: Map<String, Any?>,
  val installInfo: InstallationInfo,
) {
  companion object {
    const val VERSION: String = "1.0"
  }

  /**
   * Chromecast config
   */
  class Chromecast(map: Map<String, Any?>) {
    val enabled: Boolean by map
  }

  /**
   * Built from the "live" section. index is read as an Int and interval as a Long, each fetched
   * from the map on every access. Neither number is converted, so each must already be stored with
   * its declared type.
   */
  class Live(map: Map<String, Any?>) {
    val enabled: Boolean by map

    val index: Int by map

    val interval: Long by map
  }

  /**
   * Landscape config
   */
  class LandscapeConfig(map: Map<String, Any?>) {
    val landscapeEnabled: Boolean by map
  }

  // Config map in which "@" resource references are replaced by their resolved values.
  private val map: Map<String, Any?> by lazy { _map.mapLeafValues { resolveEntry(it) } }

  /**
   * The first delegated read forces the resolved map to be built. A missing key throws
   * NoSuchElementException. The value is cast without conversion, so a number stored as an Integer
   * cannot be read through this Long property and fails with ClassCastException.
   */
  val configRefreshInterval: Long by map

  val externalConfigUrl: String by map

  val licenseValidation: Boolean by map

  val requestTimeout: Long by map

  val socialFeatures: Boolean by map

  val deepLinkingEnabled: Boolean by map

  val showFlicastBranding: Boolean by map

  val enableMenuSections: Boolean by map

  val thumbnailDurationDisplayEnabled: Boolean by map

  val enableGetMvpdCountryList: Boolean by map

  val hideGuideOnNowLabel: Boolean by map

  val showDynamicNavIcon: Boolean by map

  /**
   * Only the List itself is checked when this is read. An element that is not a String fails
   * later, at the point where it is used as one.
   */
  val languages: List<String> by map

  /**
   * The licence check answers from licenseValidation.
   */
  fun isLicenseValid(): Boolean = licenseValidation

  /**
   * Read with a plain get and cast, so a missing key gives null and the Boolean cast throws,
   * instead of the delegate's NoSuchElementException. The key is looked up again on every call.
   */
  fun showsLogoOnInnerScreens(): Boolean = map["showsLogoOnInnerScreens"] as Boolean

  val isFooterEnabled: Boolean by map

  // The options list shows each menu group's entry before its items.
  val isStreamEnabled: Boolean get() = enableMenuSections

  val hideToolbarLogo: Boolean by map

  // Playlists play on as the video section's autoPlayContent says.
  val playlist: Playlist by lazy { Playlist(video.autoPlayContent) }

  /**
   * Holds a single value. The playlist lazy copies video.autoPlayContent once, so it reflects that
   * flag at the first read of playlist, and that read also builds the video section.
   */
  class Playlist(val isEnabled: Boolean)

  /**
   * Display and its nested player are each built on first use. If "display" or its "player" entry
   * is missing, casting null throws. A lazy whose initializer throws caches nothing, so the next
   * read tries again.
   */
  val display: Display by lazy { Display(map["display"] as Map<String, Any?>) }

  class Display(map: Map<String, Any?>) {
    val player: Player by lazy { Player(map["player"] as Map<String, Any?>) }

    class Player(map: Map<String, Any?>) {
      val isFullscreen: Boolean by map
    }
  }

  /**
   * Lazy loaded sections
   */
  val updater: Updater by lazy { Updater(map["updater"] as Map<String, String>) }

  /**
   * The "appInfo" section is cast to Map<String, String>, but that generic cast is not checked. A
   * value that is not a string fails only when the property that reads it is used.
   */
  val appInfo: AppInfo by lazy { AppInfo(map["appInfo"] as Map<String, String>) }

  val directSupport: DirectSupport by lazy { DirectSupport(map["directSupport"] as Map<String, String>) }

  /**
   * Like the other section properties, this runs its initializer once, on the first read, and
   * keeps the wrapper for the life of this model.
   */
  val api: Api by lazy { Api(map["api"] as Map<String, Any?>) }

  val guide: Guide by lazy { Guide(map["guide"] as Map<String, Any?>) }

  val chromecast: Chromecast by lazy { Chromecast(map["chromecast"] as Map<String, Any?>) }

  /**
   * Also built indirectly by playlist, which reads autoPlayContent from it.
   */
  val video: PlayerOptions by lazy { PlayerOptions(map["video"] as Map<String, Any?>) }

  val navigation: Navigation by lazy { Navigation(map["navigation"] as Map<String, Any>) }

  /**
   * Building Search matches resultsLayout at once, so an unknown layout name is logged and
   * surfaces as IllegalArgumentException from this first read.
   */
  val search: Search by lazy { Search(map["search"] as Map<String, Any>) }

  /**
   * Building Grid matches gridLayout at once. An unmatched name is logged and its
   * IllegalArgumentException propagates out of this lazy, which retries on the next read.
   */
  val grid: Grid by lazy { Grid(map["grid"] as Map<String, Any>) }

  val privacyConsent: PrivacyConfig by lazy { PrivacyConfig(map["privacyConsent"] as Map<String, Any>) }

  val ads: Ads by lazy { Ads(map["ads"] as Map<String, Any>) }

  val analytics: Analytics by lazy { Analytics(map["analytics"] as Map<String, Any?>) }

  val auth: Auth by lazy { Auth(map["auth"] as Map<String, Any?>) }

  val userPreferences: PreferencesConfig by lazy { PreferencesConfig(map["userPreferences"] as Map<String, Any?>) }

  /**
   * The "menu" section must be a map whose values are group maps; GroupMap wraps each one as a
   * MenuGroup.
   */
  val menu: GroupMap by lazy { GroupMap(map["menu"] as Map<String, Any?>) }

  val live: Live by lazy { Live(map["live"] as Map<String, Any?>) }

  /**
   * The "downloads" section goes to ButtonConfig, whose buttonType is matched as soon as it is
   * constructed.
   */
  val downloads: ButtonConfig by lazy { ButtonConfig(map["downloads"] as Map<String, Any>) }

  val itemsProperties: ItemsProperties by lazy { ItemsProperties(map["itemsProperties"] as Map<String, Any?>) }

  val services: ServiceConfig by lazy { ServiceConfig(map["services"] as Map<String, Any>) }

  /**
   * Read from the "snapHelper" key, but its single flag comes from the "landscapeEnabled" entry
   * inside that section.
   */
  val snapHelper: LandscapeConfig by lazy { LandscapeConfig(map["snapHelper"] as Map<String, Any?>) }

  /**
   * Theme is an inner class, so it holds a reference to this model, and through it to assets.
   */
  val theme: Theme by lazy { Theme(map["theme"] as Map<String, Any>) }

  /**
   * Resolves a resource reference such as "@a/b" against the "resources" section of the raw map.
   * Nested references are resolved recursively; a missing or non-string value gives "".
   */
  private fun resolveResource(path: String): String {
    // Worked example: "@strings/title" splits into ["strings", "title"]. The walk starts at the
    // raw "resources" map, takes its "strings" entry, then takes that map's "title" entry. If
    // "title" holds "@common/name", that text is resolved again from the top of resources, not
    // relative to "strings".
    var parts = splitResourcePath(path)
    var current: Any? = _map["resources"]
    for (key in parts) {
      // Checked before every step. A missing key part-way through the path, or a string in the
      // middle of it, leaves a non-map here, and the next key throws Error("Invalid resource
      // string"). A missing final key instead ends with null, and the method returns "".
      if (current !is Map<*, *>) {
        throw Error("Invalid resource string")
      }
      current = current[key]
      if (current is String && current.startsWith("@")) {
        current = resolveResource(current)
      }
    }
    // A final value that is a map, number or boolean also returns "". For example, "@strings"
    // pointing at a whole section gives an empty string.
    return current as? String ?: ""
  }

  private fun splitResourcePath(path: String): List<String> {
    // Only a leading "@" is removed. "@a/b/c" gives ["a", "b", "c"], "@a" gives ["a"], and "@a//b"
    // produces an empty key between a and b.
    return path.removePrefix("@").split("/")
  }

  /**
   * Applied to entries when the resolved map is built. Non-strings, and strings without a leading
   * "@", come back unchanged. A reference becomes its resolved text, which can be "". The key is
   * used only in the unused debug text.
   */
  internal fun resolveEntry(entry: Map.Entry<*, *>): Any? {
    val (key, raw) = entry
    var value = raw
    if (value is String && value.startsWith("@")) {
      val resource = resolveResource(value)
      value = resource
      // Debug text only; it is built but not logged.
      "Setting resource for $key: ${resource.takeIf { it.isNotEmpty() } ?: "(undefined resource)"}"
    }
    return value
  }

  /**
   * Reading map here forces every "@" reference to be resolved. Printing a model whose resources
   * are malformed can therefore throw the same Error as a first property read.
   */
  override fun toString(): String {
    return buildString {
      append("FLIConfigModel{")
      append("map={$map}")
      append(", installInfo={$installInfo}")
    }
  }

    /**
     * remindersType is matched while the object is constructed. An unknown name logs the allowed
     * constants and throws IllegalArgumentException out of the updater lazy. A missing
     * "remindersType" key fails the String cast first, before anything is logged.
     */
    @Keep
    data class Updater internal constructor(private val map: Map<String, Any?>) {
        val enabled: Boolean by map
        /**
         * Must be stored as an Integer; the delegate does not convert a Long or a Double.
         */
        val maxWaitDaysToForceUpdate: Int by map

        // Resolves the configured name to a ReminderType constant, ignoring case
        val remindersType: ReminderType = (map["remindersType"] as String).let { value ->
            ReminderType.values().firstOrNull {
                // Both sides go through sanitizeName before the case-insensitive compare. The
                // first matching constant in declaration order wins.
                sanitizeName(it.name).equals(sanitizeName(value), ignoreCase = true)
            } ?: run {
                logPrint(
                    "value \"$value\" was not found in Enum \"${ReminderType::class.java.name}\". " +
                        "Allowed values: [${ReminderType.values().joinToString(", ")}]",
                    "ERROR",
                    6
                )
                throw IllegalArgumentException()
            }
        }
    }

    /**
     * As a data class, its equals and hashCode come only from the backing map, so two AppInfo
     * objects over equal maps compare equal.
     */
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
        /**
         * Reads go through the map delegate. An assignment resolves to the file-level Any.setValue
         * extension, because no setValue exists for a read-only Map. That extension writes only
         * when the object getDelegatedFieldValue returns for "updateMessage" is a LinkedHashMap;
         * otherwise the assignment has no effect.
         */
        var updateMessage: String by map
        val copyRight: String by map
        val analyticsOptOut: String by map
        /**
         * Assigned through the same extension as updateMessage, under the rule described there.
         */
        var paywallDescription: String by map
    }

    /**
     * Wraps one entry of the "api" section. headers and params are taken as maps without checking
     * their key or value types.
     */
    class Endpoint(private val map: Map<String, Any?>) {
        val baseUrl: String by map
        val basePath: String by map
        val headers: Map<String, String> by map
        val params: Map<String, String> by map
        val id: String by map
    }

    class Api internal constructor(private val map: Map<String, Any?>) {
        /**
         * Each key of the "api" section becomes an endpoint name, in the section's own order,
         * since mutableMapOf keeps insertion order. Every value must be a map, or the cast throws
         * on the first read of endpoints. For {"content": {...}, "auth": {...}} the result has the
         * keys "content" and "auth".
         */
        val endpoints: Map<String, Endpoint> by lazy {
            mutableMapOf<String, Endpoint>().apply {
                map.entries.forEach {
                    put(it.key, Endpoint(map[it.key] as Map<String, Any?>))
                }
            }
        }
    }

    /**
     * Despite its name, enabledMap backs all six flags, and each flag is read by its own property
     * name.
     */
    class Guide(private val enabledMap: Map<String, Any?>) {
        val enabled: Boolean by enabledMap
        val autoHideTimeout: Long by enabledMap
        val confirmPlay : Boolean by enabledMap
        val enableNoStreamError: Boolean by enabledMap
        val countdownLive: Boolean by enabledMap

        val autoResume: Boolean by enabledMap
    }

    /**
     * secondsToNextEmail is read as an Int. For emails, only the List type is checked.
     */
    @Keep
    data class DirectSupport(private val map: Map<String, Any?>) {
        val emails: List<String> by map
        val enabled: Boolean by map
        val secondsToNextEmail: Int by map
    }

    class PlayerOptions(private val map: Map<String, Any?>) {
        /**
         * A nullable delegate still needs its key: a missing "orientation" throws, while an
         * explicit null gives null. The same holds for forcedUserAgent.
         */
        val orientation: String? by map
        val displayOptions: Boolean by map
        val displayLiveOptions: Boolean by map
        val autoPlayContent: Boolean by map
        val embeddedCaptions: Boolean by map
        val resumeMinDuration: Long by map
        val resumeMinPosition: Long by map
        /**
         * Must already be a Float in the map. A value held as a Double, such as 0.95, fails the
         * cast when it is read.
         */
        val resumeMaximumProgress: Float by map
        val disableOverlayDuringTransition: Boolean by map
        val maxInitialBitrate: Int by map
        val forcedUserAgent: String? by map
        /**
         * Built on the first read from the nested "stillWatching" map, then kept.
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

    /**
     * As a data class, its equality depends only on the wrapped map, not on the lazily built
     * sub-sections.
     */
    data class Navigation(private val map: Map<String, Any>) {
        val searchEnabled: Boolean by map
        val optionsEnabled: Boolean by map
        val favoritesPrompt: Boolean by map
        val allowEmptyContent: Boolean by map
        val showSeriesActions: Boolean by map

        // Empty category lists are allowed: they show the no-categories prompt, not an error.
        val noCategoriesPromptEnabled: Boolean get() = allowEmptyContent

        // The series page's trailer and my-list row.
        fun trailerButtonEnabled(): Boolean = showSeriesActions

        /**
         * Not cached: each call wraps the "home" map in a new HomeConfig. Every instance shares
         * the single lazily built navigationMenu, which this call forces into existence.
         */
        fun getHomeConfig() = HomeConfig(map["home"] as Map<String, Any?>, navigationMenu)

        class HomeConfig(private val map: Map<String, Any?>, private val navigationMenu: NavigationMenu) {
            // Direct cast, so a missing key throws rather than defaulting to false.
            fun hidesOptionsButton(): Boolean = map["hidesOptionsButton"] as Boolean

            // BACK on Home asks before leaving the app.
            fun handlesBackOnHome(): Boolean = navigationMenu.leaveAppPrompt
        }
        /**
         * The String value type in this cast is not checked, so boolean entries pass through, and
         * ContentSelection reads them as Booleans.
         */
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
         * goToVideoPlayerFlag is declared in the class body, so it is left out of equals, hashCode
         * and copy. A copy starts with it set to false again.
         */
        data class ContentSelection(private val map: Map<String, Any>) {
            // Runtime flag, not read from the config map.
            var goToVideoPlayerFlag = false

            val goToVideoPlayer: Boolean by map
            val goToSecondHomeScreen: Boolean by map
        }

        data class MenuKeyPrompt(private val map: Map<String, Any>) {
            val display: String by map
        }

        data class NavigationMenu(private val map: Map<String, Any?>) {
            val animationEnabled: Boolean by map
            val enabled: Boolean by map
            val displayOnNavigate: Boolean by map
            /**
             * authDismissDuration and buttonPressDelay must be stored as Longs, as every delegated
             * Long here must be.
             */
            val authDismissDuration: Long by map
            val buttonPressDelay: Long by map
            val persist: Boolean by map
            val leaveAppPrompt: Boolean by map
            val logo: String? by map
            /**
             * A nullable Boolean: the key must exist, but it may hold null. The same rule covers
             * logo and underline.
             */
            val alignMenuRightOfLogo: Boolean? by map
            val underline: Boolean? by map

            val isBottomMenuVisible: Boolean by map
            /**
             * Uses a hard cast, so a missing "navigationMenuItems" key throws on the first read.
             * When the read succeeds, the result is always an object.
             */
            val navigationMenuItems: NavigationMenuItems? by lazy {
                NavigationMenuItems(map["navigationMenuItems"] as Map<String, Any?>)
            }
            /**
             * Uses an as? cast. When the key is missing or not a map, the wrapper gets null and
             * its menuItems is empty.
             */
            val secondNavigationMenuItems: NavigationMenuItems? by lazy {
                NavigationMenuItems(map["secondNavigationMenuItems"] as? Map<String, Any?>)
            }
        }

        data class NavigationMenuItems(private val map: Map<String, Any?>?) {
            /**
             * Walks the section in its own order and wraps each value as a MenuItem under its
             * entry name; every value must be a map. For example, {"home": {...}, "search": {...}}
             * yields two items, and a null section yields an empty map.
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

  /**
   * gridLayout is matched once, at construction. format() is matched on every call using first(),
   * so an unknown format name throws NoSuchElementException and logs nothing.
   */
  class Grid(private val map: Map<String, Any>){
    // Matches the enum constant by normalized name, ignoring case
    val gridLayout: RowLayout = (map["gridLayout"] as String).let { layoutName ->
      RowLayout.values().firstOrNull { sanitizeName(it.name).equals(sanitizeName(layoutName), ignoreCase = true) }
        ?: run {
          logPrint(
            "value \"$layoutName\" was not found in Enum \"${RowLayout::class.java.name}\". Allowed values: [${RowLayout.values().joinToString(", ")}]",
            "ERROR",
            6
          )
          throw IllegalArgumentException()
        }
    }
    val columns: GridColumns by lazy { GridColumns(map["columns"] as Map<String, Int>) }

    // How rows are sized, by the enum's name.
    fun format(): StillWatchingFormat = (map["format"] as String).let { formatName ->
      StillWatchingFormat.values().first { sanitizeName(it.name).equals(sanitizeName(formatName), ignoreCase = true) }
    }
    /**
     * Holds one column count per key, each read as an Int. Search reuses this class for its
     * gridColumns.
     */
    data class GridColumns(private val map: Map<String, Int>){
      val mobile: Int by map
      val tablet: Int by map
      val tabletLand: Int by map
      val tv: Int by map
    }
  }

  /**
   * resultsLayout is matched when Search is built, while gridColumns and the plain settings are
   * read later, on demand.
   */
  class Search(private val map:Map<String,Any>){
    val showKeyboardInitially: Boolean by map

    val autoPopulate: Boolean by map

    val capitalize: Boolean by map

    val forcedQuery: String by map

    val gridColumns: Grid.GridColumns by lazy { Grid.GridColumns(map["gridColumns"] as Map<String, Int>) }

    // Matches the enum constant by normalized name, ignoring case
    val resultsLayout: RowLayout = (map["resultsLayout"] as String).let { layoutName ->
      RowLayout.values().firstOrNull { sanitizeName(it.name).equals(sanitizeName(layoutName), ignoreCase = true) }
        ?: run {
          logPrint(
            "value \"$layoutName\" was not found in Enum \"${RowLayout::class.java.name}\". Allowed values: [${RowLayout.values().joinToString(", ")}]",
            "ERROR",
            6
          )
          throw IllegalArgumentException()
        }
    }

    val minimumQueryLength: Int by map

    val favoritesEnabled: Boolean by map
  }

  class PrivacyConfig(private val map: Map<String, Any>) {
    val enabled: Boolean by map
    val launchBlocked: Boolean by map
    val cookieURL: String by map
    val params: Map<String, String> by map
    /**
     * The three SDK id lists are cast to MutableList without checking the type of their elements.
     */
    val necessarySdkIds: MutableList<String> by map
    val adsSdkIds: MutableList<String> by map
    val analyticsSdkIds: MutableList<String> by map
  }

  class Ads(private val map: Map<String, Any>) {
    val enabled: Boolean by map
    val preRollUrl: String by map
    val serverUrl: String by map
    val channelId: String by map
    val count: Int by map
    /**
     * Unlike the top-level requestTimeout, this one is read as an Int.
     */
    val requestTimeout: Int by map
    val ssai: Boolean by map
    val deviceAdInfoEnabled: Boolean by map
    // The "dryRun" key: ClientApp registers the VAST tracker bridge when it is set.
    val isDryRun: Boolean get() = map.getValue("dryRun") as Boolean

    val providers: Providers by lazy { Providers(map["providers"] as Map<String, Any?>) }
    data class Providers(private val map: Map<String, Any?>){
      /**
       * Always built from a hard cast when read, so a missing "amazon" section throws instead of
       * giving null.
       */
      val amazon: Amazon? by lazy {
        Amazon(map["amazon"] as Map<String, Any?>)
      }
      data class Amazon(private val map: Map<String, Any?>) {
        val enabled: Boolean by map
        val adBreakID: String by map
        val appID: String by map
      }
    }
    val maxWrapperDepth: Int by map

    val isSnapbackEnabled: Boolean by map

    val detailedAdLabels: Boolean by map

    /**
     * Read on each call by a direct cast. A missing key gives null, and the String cast then
     * throws.
     */
    fun configValue(): String = map["configValue"] as String
  }

    // Settings are read from the backing map; a missing key throws NoSuchElementException.
    data class Analytics(
        private val map: Map<String, Any?>
    ) {
        /**
         * enabledMap and dryRunMap are the same object as map, exposed publicly. The enabled and
         * dryRun getters read through them on every access.
         */
        val enabledMap = map
        val dryRunMap = map
        /**
         * The cast here accepts null, so a missing "keys" entry gives null instead of throwing.
         */
        val keys: Map<String, Any?>? by lazy { map["keys"] as Map<String, Any?>? }
        val enabled: Boolean get() = enabledMap.getValue("enabled") as Boolean
        val dryRun: Boolean get() = dryRunMap.getValue("dryRun") as Boolean
        val providers : Providers by lazy { Providers(map["providers"] as Map<String, Any?>) }
        val playback: Playback by lazy { Playback(map["playback"] as Map<String, Any?>) }
        val videoMonitor: VideoMonitor by lazy { VideoMonitor(map["videoMonitor"] as Map<String, Any?>) }

        val heartbeat: Heartbeat by lazy { Heartbeat(map["heartbeat"] as Map<String, Any?>) }

        /**
         * Reads the "isEnabled" key, because delegates look up the property name.
         */
        class Heartbeat(map: Map<String, Any?>) {
            val isEnabled: Boolean by map
        }

        data class Providers(
            private val map: Map<String, Any?>
        ) {
            /**
             * Each provider is built from a hard cast on its first read, so a missing provider
             * section throws rather than giving null.
             */
            val google: Google? by lazy { Google(map["google"] as Map<String, Any?>) }
            val jwReseller: JWReseller? by lazy { JWReseller(map["jwReseller"] as Map<String, Any?>) }
            val customProvider: CustomProvider? by lazy { CustomProvider(map["customProvider"] as Map<String, Any?>) }
            data class Google(
                private val map: Map<String, Any?>
            ) {
                /**
                 * Each element of "accounts" becomes an Account, in list order. An empty list
                 * gives no accounts.
                 */
                val accounts: List<Account> by lazy { createAccounts(map["accounts"] as List<Map<String, Any?>>) }
                data class Account(
                    private val map: Map<String, Any?>
                ) {
                    /**
                     * All three aliases are the single constructor map. The getters below read
                     * their key on every access.
                     */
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

                /**
                 * Not cached: getValue runs on every read, and the String types of the inner map
                 * are not checked.
                 */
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
                /**
                 * Unlike the other JWReseller getters, this returns null for a missing
                 * "propertyId" instead of throwing NoSuchElementException.
                 */
                val propertyId: String? get() = map["propertyId"] as String?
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
        class Playback(
            map: Map<String, Any?>
        ) {
            val progressPercentilesMap = map
            val progressQuantilesMap = map
            val heartbeatIntervalMap = map
            /**
             * Any Number works here. An Integer 30 becomes 30.0, and a Long or a Float converts
             * the same way.
             */
            val heartbeatInterval: Double get() = (heartbeatIntervalMap.getValue("heartbeatInterval") as Number).toDouble()
            /**
             * No conversion here. The list is cast as List<Double>, so an element stored as an
             * Integer fails only when it is read as a Double.
             */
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

    class Auth(private val map: Map<String, Any?>) {
        val enabled: Boolean by map
        val tve: Boolean by map
        val iap: Boolean by map
        val deviceLinking: Boolean by map
        val deviceLinkingActivationUrl: String by map
        val paywallBridge: Boolean by map
        val paywallBlocked: Boolean by map
        val iapViewBlocked: Boolean by map
        /**
         * Read as an Int; the other scalar settings in Auth follow the same delegate rules as the
         * top-level properties.
         */
        val iapViewReminders: Int by map
        val logoRedirectUrls: Map<String, String>? by map
        val showProviderGrid: Boolean by map
        val showProviderIcon: Boolean by map
        val comcastLogoUrl: String? by map
        val spectrumLogoUrl: String? by map
        val tveAppRedirectUrl: String by map
        val errorOrientation: String? by map

        /**
         * This and the other function-style flags below read their key on every call. Each throws
         * on a missing key, because null cannot be cast to Boolean.
         */
        fun isLoginRequired(): Boolean = map["isLoginRequired"] as Boolean

        fun hidesSignedInLabel(): Boolean = map["hidesSignedInLabel"] as Boolean

        val homeBackgroundDisabled: Boolean by map

        fun usesSignInLayout(): Boolean = map["usesSignInLayout"] as Boolean

        fun isLogoutUrlEnabled(): Boolean = map["isLogoutUrlEnabled"] as Boolean

        // The purchase check stays in force: no config key makes content free.
        val isFree: Boolean = false
    }

    class PreferencesConfig(private val map: Map<String, Any?>) {
        val enabled: Boolean by map
        /**
         * Built on the first read from "availablePreferences", which must be a map.
         */
        val availablePreferences: AvailablePreferences by lazy {
            AvailablePreferences((map["availablePreferences"] as Map<String, Any?>))
        }

        data class AvailablePreferences(private val map: Map<String, Any?>) {
            val trackerEvents: Boolean by map
        }
    }


    class GroupMap(private val map: Map<String, Any?>) {
        val groups: Map<String, MenuGroup> by lazy {
            // mapValues keeps every key of "menu", so each value must be a group map. Here
            // map[it.key] is the same object as it.value.
            map.mapValues { MenuGroup((map[it.key] as Map<String, Any?>)) }
        }
    }


    class MenuGroup(private val map: Map<String, Any?>) {
        val labelResource: String by map
        val items: Map<String, MenuItem> by lazy {
            // Only map-valued entries become items, so scalar entries such as labelResource are
            // skipped. For example, {"labelResource": "x", "home": {...}, "live": {...}} gives the
            // items "home" and "live".
            map.filterValues { it is Map<*, *> }.mapValues { MenuItem((map[it.key] as Map<String, Any?>)) }
        }
    }


    class MenuItem(private val map: Map<String, Any?>) {
        val screen: String by map
        /**
         * Read as an Int, so the key must hold an Integer.
         */
        val defaultActionScreen: Int by map
        val icon: String by map
        /**
         * withDefault makes a missing "url" key read as null instead of throwing. authRequired has
         * no default, so its key must be present.
         */
        val url: String? by map.withDefault { null }
        val labelResource: String by map
        val authRequired: Boolean? by map
        val params: Params by lazy {
            Params(map["params"] as Map<String, Any?>)
        }


        class Params(private val map: Map<String, Any?>) {
            /**
             * Any value is turned into text with toString, so 12 gives "12", and a missing key
             * gives null. It is computed when Params is built.
             */
            val toCoreSide: String? = map["toCoreSide"]?.toString()
            /**
             * Built when Params is constructed. A missing "toClientSide" key fails the cast, which
             * makes the first read of MenuItem.params throw.
             */
            val toClientSide: JSONObject? = (map["toClientSide"] as Map<String, Any?>).toJson()


            /**
             * Hands the map to JSONObject's Map constructor. Kotlin's Map and MutableMap are the
             * same JVM interface, so this cast does not fail at runtime.
             */
            private fun Map<String, Any?>.toJson() =
                JSONObject(this as MutableMap<Any?, Any?>)

            /**
             * Looked up on every call. As with toCoreSide, any value becomes its toString text.
             */
            fun getMediaId(): String? = map["mediaId"]?.toString()
        }
    }

    class ButtonConfig(private val rawMap: Map<String, Any>) {

        /**
         * This field and the four *Map fields below all alias rawMap. Each getter looks up its own
         * key with getValue on every read.
         */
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
                throw IllegalArgumentException()
            }
        }

        val progressBarMap: Map<String, Any> = rawMap

        val globalProgressMap: Map<String, Any> = rawMap

        val authenticationMap: Map<String, Any> = rawMap

        val subscriptionMap: Map<String, Any> = rawMap

        val rules: Rules by lazy { Rules(rawMap["rules"] as Map<String, Any>) }

        val autoDelete: AutoDelete by lazy { AutoDelete(rawMap["autoDelete"] as Map<String, Any>) }

        /**
         * A missing "enabled" key throws NoSuchElementException, and so does a missing key in any
         * getter below.
         */
        val isEnabled: Boolean get() = enabledMap.getValue("enabled") as Boolean

        data class Rules(private val map: Map<String, Any>) {
            val bitrateMap: Map<String, Any> = map
            val downloadsMap: Map<String, Any> = map

            /**
             * Number.toInt truncates: 2500000.0 becomes 2500000 and 1.9 becomes 1. Both Integers
             * and Doubles are accepted.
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
            /**
             * Converted the same way, so 30.0 gives 30 days, with the fraction dropped.
             */
            val inactivityDays: Int get() = (inactivityMap.getValue("inactivityDays") as Number).toInt()
        }

        val isIndividualProgressBar: Boolean get() = progressBarMap.getValue("individualProgressBar") as Boolean
        val isGlobalProgressBar: Boolean get() = globalProgressMap.getValue("globalProgressBar") as Boolean
        val isAuthenticationRequired: Boolean get() = authenticationMap.getValue("authenticationRequired") as Boolean
        val isSubscriptionRequired: Boolean get() = subscriptionMap.getValue("subscriptionRequired") as Boolean

    }

    class ItemsProperties(private val map: Map<String, Any?>) {
        /**
         * Each template config is built on the first read and matches its "template" name right
         * away, so an unknown background style throws from this lazy.
         */
        val mediaItem by lazy { TemplateConfig(map["mediaItem"] as Map<String, Any?>) }
        val series by lazy { TemplateConfig(map["series"] as Map<String, Any?>) }


        data class TemplateConfig(private val map: Map<String, Any?>) {
            // The template name is matched against the enum names, ignoring case.
            val template: BackgroundStyle = (map["template"] as String).let { templateName ->
                BackgroundStyle.values().firstOrNull {
                    sanitizeName(it.name).equals(sanitizeName(templateName), ignoreCase = true)
                } ?: run {
                    logPrint(
                        "value \"$templateName\" was not found in Enum \"${BackgroundStyle::class.java.name}\". " +
                            "Allowed values: [${BackgroundStyle.values().joinToString(", ")}]",
                        "ERROR",
                        6
                    )
                    throw IllegalArgumentException()
                }
            }
            val moreContent by lazy { MoreContent(map["moreContent"] as Map<String, Any?>) }
            val favorite by lazy { Favorite(map["favorite"] as Map<String, Any?>) }
            val addRemoveAction by lazy { AddRemoveAction(map["addRemoveAction"] as Map<String, Any?>) }

            data class MoreContent(private val map: Map<String, Any?>) {
                val enabled get() = map.getValue("enabled") as Boolean
                /**
                 * The key must be present, but an explicit null is returned as null. enabled and
                 * forceVisibility do not allow null.
                 */
                val showDownButton get() = map.getValue("showDownButton") as Boolean?
                val forceVisibility get() = map.getValue("forceVisibility") as Boolean
                /**
                 * Parsed once, when MoreContent is built, so a bad layout name throws from the
                 * moreContent lazy rather than from this property.
                 */
                val rowLayout: Map<String, RowLayout> = parseRowLayout(
                    map["rowLayout"] as Map<String, String>?
                )

                /**
                 * Example: {"Featured": "horizontal"} yields sanitizeName("Featured") mapped to
                 * the matching constant, plus defaultMobile and defaultTv. A null or empty config
                 * still yields those two defaults. Because the defaults are written last, they
                 * replace any configured row stored under the same key.
                 */
                private fun parseRowLayout(existingLayoutMap: Map<String, String>?): Map<String, RowLayout> {
                    // Construct the final map which shall handle all rows defined
                    // explicitly in config + the catch all entries:"defaultMobile & defaultTv"
                    // used for convenience.
                    val layoutMap = mutableMapOf<String, RowLayout>()

                    // Parse the row layouts defined in config, keyed by their sanitized row names.
                    existingLayoutMap?.forEach { (rowName, layoutName) ->
                        layoutMap[sanitizeName(rowName)] = RowLayout.values().firstOrNull {
                            // The first constant in declaration order whose sanitized name matches
                            // wins.
                            sanitizeName(it.name).equals(sanitizeName(layoutName), ignoreCase = true)
                        } ?: run {
                            logPrint(
                                "value \"$layoutName\" was not found in Enum \"${RowLayout::class.java.name}\". " +
                                    "Allowed values: [${RowLayout.values().joinToString(", ")}]",
                                "ERROR",
                                6
                            )
                            throw IllegalArgumentException()
                        }
                    }

                    // Now append the catch all entries, i.e. the defaults for mobile and TV.
                    layoutMap["defaultMobile"] = RowLayout.values().firstOrNull {
                        // The mobile default looks up the constant for "vertical" by the same
                        // rule. If the enum has no such constant, building MoreContent fails even
                        // when the config itself is valid.
                        sanitizeName(it.name).equals(sanitizeName("vertical"), ignoreCase = true)
                    } ?: run {
                        logPrint(
                            "value \"vertical\" was not found in Enum \"${RowLayout::class.java.name}\". " +
                                "Allowed values: [${RowLayout.values().joinToString(", ")}]",
                            "ERROR",
                            6
                        )
                        throw IllegalArgumentException()
                    }
                    layoutMap["defaultTv"] = RowLayout.values().firstOrNull {
                        // The TV default is found by the same rule from "horizontal".
                        sanitizeName(it.name).equals(sanitizeName("horizontal"), ignoreCase = true)
                    } ?: run {
                        logPrint(
                            "value \"horizontal\" was not found in Enum \"${RowLayout::class.java.name}\". " +
                                "Allowed values: [${RowLayout.values().joinToString(", ")}]",
                            "ERROR",
                            6
                        )
                        throw IllegalArgumentException()
                    }

                    // The mutable map is handed back typed as a read-only Map.
                    return layoutMap
                }
            }

            data class Favorite(private val map: Map<String, Any?>) {
                val enabled get() = map.getValue("enabled") as Boolean
                /**
                 * The key is required, but an explicit null is allowed. The element types of the
                 * list are not checked.
                 */
                val disableOnTypes get() = map.getValue("disableOnTypes") as List<String>?
            }

            data class AddRemoveAction(private val map: Map<String, Any?>) {
                val enabled get() = map.getValue("enabled") as Boolean
                /**
                 * AddRemoveTypes is an inner class, so it is created through this AddRemoveAction
                 * instance.
                 */
                val types: AddRemoveTypes by lazy { AddRemoveTypes(map["types"] as Map<String, Any>) }

                inner class AddRemoveTypes(private val map: Map<String, Any>) {
                    // Type properties keyed by their sanitized type names.
                    val rawMap by lazy(ResourceMapBuilder(this))

                    /**
                     * Each type name maps to its own property map. A value that is not a map fails
                     * the cast on the first read of typeProperties.
                     */
                    val typeProperties: Map<String, TypeProperties> by lazy {
                        map.mapValues { TypeProperties(it.value as Map<String, Any?>) }
                    }
                }

                data class TypeProperties(private val map: Map<String, Any?>) {
                    /**
                     * This getter and the icon getter both require their key but accept null as
                     * its value.
                     */
                    val enabled get() = map.getValue("enabled") as Boolean?
                    val icon get() = map.getValue("icon") as String?
                    val labelResources: LabelResources by lazy {
                        LabelResources(map["labelResources"] as Map<String, String?>)
                    }

                    /**
                     * add and remove are read by name from the "labelResources" map on each
                     * access.
                     */
                    class LabelResources(map: Map<String, String?>) {
                        val add: String by map
                        val remove: String by map
                    }
                }
            }
        }
    }

    //Firebase-------------------------------------------------------------
    class ServiceConfig(private val map: Map<String, Any>) {
        /**
         * Built on the first read. Each nullable field below still needs its key present, though
         * its value may be null.
         */
        val firebase by lazy { FirebaseConfig(map["firebase"] as Map<String, Any>) }

        class FirebaseConfig(map: Map<String, Any>) {
            val enabled: Boolean by map
            val projectId: String? by map
            val applicationId: String? by map
            val apiKey: String? by map
            val databaseUrl: String? by map
            val storageBucket: String? by map
            val gaTrackingId: String? by map
            val gcmSenderId: String? by map
        }
    }
    //Firebase-------------------------------------------------------------

    inner class Theme(internal val map: Map<String, Any>) {

        val useBlurryBackground: Boolean by map

        val palette by lazy { Palette(map["palette"] as Map<String, Any?>) }

        inner class Palette(map: Map<String, Any?>) {
            val primary: String? by map
            val defaultPrimary: String? by map
        }

        val isDark: Boolean by map

        val displayConfig by lazy { DisplayConfig(map["displayConfig"] as Map<String, Any?>) }

        inner class DisplayConfig(map: Map<String, Any?>) {
            val useTabletPoster: Boolean by map
        }

        // The first page of categories holds as many as the rows limit.
        fun categoryPaging() = CategoryPaging()

        inner class CategoryPaging {
            // Reads the Theme's limit on every call, so the first call also builds the "limit"
            // section. For {"maxRows": 20} it returns 20.
            fun initialCount(): Int = limit.maxRows
        }

        /**
         * Every color key is required and must hold a string. The strings are returned as stored,
         * with no parsing.
         */
        val colors by lazy { ThemeColors(map["colors"] as Map<String, String>) }

        inner class ThemeColors(map: Map<String, String>) {

            val background: String by map
            val foreground: String by map
            val accent: String by map
            val confirmDialogBackground: String by map
            val errorDialogBackground: String by map
            val buttonFocusedBackground: String by map
            val buttonFocusedText: String by map
            val buttonBackground: String by map
            val buttonText: String by map
            val springboardTitle: String by map
            val springboardDetails: String by map
            val springboardDescription: String by map
            val season: String by map
            val selectedSeason: String by map
            val episodeTitle: String by map
            val episodeSubtitle: String by map
            val episodeDetails: String by map
            val episodeDescription: String by map

        }

        /**
         * The "fonts" section yields one ImageSpec per named entry, and each one is built on its
         * first read.
         */
        val fonts by lazy { ImageConfig(map["fonts"] as Map<String, Any>) }

        inner class ImageConfig(internal val map: Map<String, Any>) {

            val default by lazy { ImageSpec(map["default"] as Map<String, String>) }
            val defaultBold by lazy { ImageSpec(map["defaultBold"] as Map<String, String>) }
            val title by lazy { ImageSpec(map["title"] as Map<String, String>) }
            val episodeTitle by lazy { ImageSpec(map["episodeTitle"] as Map<String, String>) }
            val subtitle by lazy { ImageSpec(map["subtitle"] as Map<String, String>) }
            val details by lazy { ImageSpec(map["details"] as Map<String, String>) }
            val description by lazy { ImageSpec(map["description"] as Map<String, String>) }
            val season by lazy { ImageSpec(map["season"] as Map<String, String>) }

            /**
             * Passes the outer model's assets to TypefaceProvider; this works because ImageSpec,
             * ImageConfig and Theme are all inner classes. fontPath returns the "res" entry and
             * fontName returns the "size" entry.
             */
            inner class ImageSpec(map: Map<String, String>) : TypefaceProvider(assets) {

                val res: String by map
                val size: String by map
                override val fontPath get() = res
                override val fontName get() = size

            }

        }

        val images by lazy { ViewBackgrounds(map["images"] as Map<String, Any?>) }

        inner class ViewBackgrounds(map: Map<String, Any?>) {

            /**
             * The nullable backgrounds still need their keys. useFeaturedInSeriesOverlay is a
             * required Boolean.
             */
            val defaultViewBackground: String? by map
            val optionsViewBackground: String? by map
            val accountViewBackground: String? by map
            val paywallViewBackground: String? by map
            val createAccountViewBackground: String? by map
            val accountViewLogo: String? by map
            val homeViewBackground: String? by map
            val secondHomeViewBackground: String? by map
            val contentViewBackground: String? by map
            val movieSpringboardViewBackground: String? by map
            val searchViewBackground: String? by map
            val useFeaturedInSeriesOverlay: Boolean by map

        }

        val layouts by lazy { DetailsConfig(map["layouts"] as Map<String, Any>) }

        inner class DetailsConfig(internal val map: Map<String, Any>) {

            val rowList by lazy { DetailsOptions(map["rowList"] as Map<String, Any>) }

            inner class DetailsOptions(map: Map<String, Any>) {

                val persistentDetails: Boolean by map

            }

        }

        /**
         * Built on the first read. Because ResourceConfig resolves its enums in its constructor, a
         * failed match throws here, and the lazy retries on the next read.
         */
        val splashView by lazy { ResourceConfig(map["splashView"] as Map<String, Any?>) }

        /**
         * Unlike the delegated properties, resourceFormat and refreshPolicy are resolved when this
         * object is built, so a missing key or an unmatched name makes the splashView lazy
         * access throw.
         */
        inner class ResourceConfig(map: Map<String, Any?>) {

            val resourceUrl: String? by map

            // Configured names are matched against the enum constants case-insensitively after normalising both sides
            val resourceFormat: SplashMediaType = (map["resourceFormat"] as String).let { formatName ->
                SplashMediaType.values().firstOrNull {
                    sanitizeName(it.name).equals(sanitizeName(formatName), ignoreCase = true)
                } ?: run {
                    logPrint(
                        "value \"$formatName\" was not found in Enum \"${SplashMediaType::class.java.name}\". " +
                            "Allowed values: [${SplashMediaType.values().joinToString(", ")}]",
                        "ERROR",
                        6
                    )
                    throw IllegalArgumentException()
                }
            }

            /**
             * Read from the "refreshResource" key, not "refreshPolicy", and matched the same way
             * as resourceFormat.
             */
            val refreshPolicy: ShowFrequency = (map["refreshResource"] as String).let { policyName ->
                ShowFrequency.values().firstOrNull {
                    sanitizeName(it.name).equals(sanitizeName(policyName), ignoreCase = true)
                } ?: run {
                    logPrint(
                        "value \"$policyName\" was not found in Enum \"${ShowFrequency::class.java.name}\". " +
                            "Allowed values: [${ShowFrequency.values().joinToString(", ")}]",
                        "ERROR",
                        6
                    )
                    throw IllegalArgumentException()
                }
            }

            /**
             * Must be stored as a Long.
             */
            val delayInterval: Long by map

        }

        /**
         * Also built by categoryPaging().initialCount().
         */
        val limit by lazy { RowConfig(map["limit"] as Map<String, Any>) }

        inner class RowConfig(map: Map<String, Any>) {

            val showEmptyRows: Boolean by map
            val maxRowItems: Int by map
            val maxRows: Int by map

        }

        /**
         * Both default and max are required and must be stored as Integers.
         */
        val lines by lazy { LimitConfig(map["lines"] as Map<String, Int>) }

        inner class LimitConfig(map: Map<String, Int>) {

            val default: Int by map
            val max: Int by map

        }

        /**
         * The section is cast to Map<String, Any> and passed where Map<String, Any?> is expected,
         * which the read-only Map type allows.
         */
        val refresh by lazy { SectionConfig(map["refresh"] as Map<String, Any>) }

        inner class SectionConfig(map: Map<String, Any?>) {

            val home: Boolean by map
            val grid: Boolean by map
            val subcategories: Boolean by map

        }

    }
}

const val TAG = "FLIConfigModel"

/**
 * Names the untyped map shape that the model and its sections wrap.
 */
typealias FLIConfigMap = Map<String, Any?>

// The enum lookups above call these by their function forms.
private fun sanitizeName(name: String) = name.escapeValues()

/**
 * Forwards to the logfli extension with the caller's tag and priority. Each call above passes
 * "ERROR" and 6 just before it throws.
 */
private fun logPrint(message: String, tag: String, priority: Int) = message.logfli(tag, priority)

/**
 * The receiver is not used: this forwards to setValue, which acts only on info, property and
 * entry.
 */
fun Any.applyValue(
        info: FLIConfigModel.AppInfo,
        property: KProperty<*>,
        entry: String
) {
    setValue(info, property, entry)
}

// Stores the value under the property name in the map backing that property on [info], if it is a LinkedHashMap.
@Keep
operator fun Any.setValue(info: FLIConfigModel.AppInfo, property: KProperty<*>, entry: String) {
    (info.getDelegatedFieldValue(property.name) as? LinkedHashMap<String, Any?>)?.set(property.name, entry)
}
