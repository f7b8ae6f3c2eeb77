package tv.floatleft.flicore.config

import android.content.res.AssetManager
import app.common.InstallationInfo
import lib.app.core.shared.util.mapLeafValues

class FLIConfigModel(
  val assets: AssetManager,
  private val _map: Map<String, Any>,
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
  private val map: Map<String, Any?> by lazy { mapLeafValues(_map) { resolveEntry(it) } }

  /**
   * Map-delegated properties throw if the key is absent or holds another type. This happens on
   * first read, and that read also resolves the whole map.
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

  val languages: List<String> by map

  /**
   * Lazy loaded sections
   */
  val updater: Updater by lazy { Updater(map["updater"] as Map<String, String>) }

  val appInfo: AppInfo by lazy { AppInfo(map["appInfo"] as Map<String, String>) }

  val directSupport: DirectSupport by lazy { DirectSupport(map["directSupport"] as Map<String, String>) }

  val api: Api by lazy { Api(map["api"] as Map<String, Any?>) }

  val guide: Guide by lazy { Guide(map["guide"] as Map<String, Any?>) }

  val chromecast: Chromecast by lazy { Chromecast(map["chromecast"] as Map<String, Any?>) }

  val video: PlayerOptions by lazy { PlayerOptions(map["video"] as Map<String, Any?>) }

  val navigation: Navigation by lazy { Navigation(map["navigation"] as Map<String, Any?>) }

  val search: Search by lazy { Search(map["search"] as Map<String, Any?>) }

  val grid: Grid by lazy { Grid(map["grid"] as Map<String, Any?>) }

  val privacyConsent: PrivacyConfig by lazy { PrivacyConfig(map["privacyConsent"] as Map<String, Any?>) }

  val ads: Ads by lazy { Ads(map["ads"] as Map<String, Any?>) }

  val analytics: Analytics by lazy { Analytics(map["analytics"] as Map<String, Any?>) }

  val auth: Auth by lazy { Auth(map["auth"] as Map<String, Any?>) }

  val userPreferences: PreferencesConfig by lazy { PreferencesConfig(map["userPreferences"] as Map<String, Any?>) }

  val menu: GroupMap by lazy { GroupMap(map["menu"] as Map<String, Any?>) }

  val live: Live by lazy { Live(map["live"] as Map<String, Any?>) }

  val downloads: ButtonConfig by lazy { ButtonConfig(map["downloads"] as Map<String, Any?>) }

  val itemsProperties: ItemsProperties by lazy { ItemsProperties(map["itemsProperties"] as Map<String, Any?>) }

  val services: ServiceConfig by lazy { ServiceConfig(map["services"] as Map<String, Any>) }

  val snapHelper: LandscapeConfig by lazy { LandscapeConfig(map["snapHelper"] as Map<String, Any?>) }

  val theme: Theme by lazy { Theme(map["theme"] as Map<String, Any?>) }

  /**
   * Resolves a resource reference such as "@a/b" against the "resources" section of the raw map.
   * Nested references are resolved recursively; a missing or non-string value gives "".
   */
  private fun resolveResource(path: String): String {
    // The walk starts from the raw map, so references inside "resources" are still unresolved
    // there. For example, "@colors/primary" reads resources["colors"]["primary"].
    var parts = splitResourcePath(path)
    var current: Any? = _map["resources"]
    for (key in parts) {
      if (current !is Map<*, *>) {
        // Reached when a segment is applied to a leaf or a missing key. It also fires when a
        // nested reference resolves to a string but path segments remain.
        throw Error("Invalid resource string")
      }
      current = current[key]
      if (current is String && current.startsWith("@")) {
        current = resolveResource(current)
      }
    }
    // A path ending on a map, a missing key or a non-string value yields "".
    return current as? String ?: ""
  }

  private fun splitResourcePath(path: String): List<String> {
    // "@a/b" splits to ["a", "b"]. Empty segments stay in the list as "" keys.
    return path.removePrefix("@").split("/")
  }

  private fun resolveEntry(entry: Map.Entry<*, *>): Any? {
    val (key, raw) = entry
    var value = raw
    // Only strings starting with "@" are replaced. All other values pass through unchanged.
    if (value is String && value.startsWith("@")) {
      val resource = resolveResource(value)
      value = resource
      // Debug text only; it is built but not logged.
      "Setting resource for $key: ${resource.takeIf { it.isNotEmpty() } ?: "(undefined resource)"}"
    }
    return value
  }

  override fun toString(): String {
    return buildString {
      append("FLIConfigModel{")
      // Printing forces resolution of the whole map.
      append("map={$map}")
      append(", installInfo={$installInfo}")
    }
  }
}
