package tv.floatleft.flicore.config

import app.ui.rows2.CategoryRowAdapter.RowLayout
import app.core.base.util.logging.logPrint
import app.core.base.util.text.sanitizeName

/**
 * The settings, api and ui sections are cast when the object is built, so a missing section fails
 * construction and not a later read.
 */
data class FLIConfigModel(private val root: Map<String, Any>) {
  private val settingsMap: Map<String, Any> = root["settings"] as Map<String, Any>
  private val apiMap: Map<String, Any> = root["api"] as Map<String, Any>
  private val uiMap: Map<String, Any> = root["ui"] as Map<String, Any>

  /**
   * Each lazy value is built once on first access, then reused. If the cast throws, nothing is
   * cached and the next access throws again.
   */
  val ui by lazy { Ui(uiMap) }
  val analyticsMap by lazy { settingsMap["analytics"] as MutableMap<String, Any> }
  val cacheMap by lazy { settingsMap["cache"] as Map<String, Any> }
  val overrides by lazy { settingsMap["overrides"] as Map<String, Any> }
  val adsMap by lazy { settingsMap["ads"] as Map<String, Any> }
  val admobMap by lazy { settingsMap["admob"] as Map<String, Any> }
  val adConfig by lazy { settingsMap["adConfig"] as Map<String, Any> }


  /**
   * Ui is an inner class, so each instance keeps a reference to its FLIConfigModel.
   */
  inner class Ui(private val uiMap: Map<String, Any>) {
    val analytics by lazy { uiMap["analytics"] as String }

    val grid: Grid by lazy { Grid(uiMap["grid"] as Map<String, Any>) }

    val search:Search by lazy { Search(uiMap["search"] as Map<String,Any>) }

    val privacy: PrivacyConfig by lazy { PrivacyConfig(uiMap["privacy"] as Map<String, Any>) }

    val landscape: LandscapeConfig by lazy { LandscapeConfig(uiMap["landscape"] as Map<String, Any>) }

    val rows by lazy { uiMap["rows"] as MutableList<String> }
    val detail by lazy { uiMap["detail"] as String }

    val ads: Ads by lazy { Ads(uiMap["ads"] as Map<String, Any>) }

  }

  /**
   * gridLayout is resolved eagerly, so an unknown layout name makes constructing Grid log an error
   * and then throw IllegalArgumentException. columns stays lazy.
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
    data class GridColumns(private val map: Map<String, Int>){
      /**
       * Map-delegated properties read the map on every access. A missing key throws
       * NoSuchElementException there, and a value of the wrong type fails only at that read.
       */
      val mobile: Int by map
      val tablet: Int by map
      val tabletLand: Int by map
      val tv: Int by map
    }
  }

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
  }

  class PrivacyConfig(private val map: Map<String, Any>) {
    val enabled: Boolean by map
    val launchBlocked: Boolean by map
    val cookieURL: String by map
    val params: Map<String, String> by map
    val necessarySdkIds: MutableList<String> by map
    val adsSdkIds: MutableList<String> by map
    val analyticsSdkIds: MutableList<String> by map
  }

  class LandscapeConfig(map: Map<String, Any>) {
    val landscapeEnabled: Boolean by map
  }

  class Ads(private val map: Map<String, Any>) {
    val enabled: Boolean by map
    val preRollUrl: String by map
    val serverUrl: String by map
    val channelId: String by map
    val count: Int by map
    val requestTimeout: Int by map
    val ssai: Boolean by map
    val deviceAdInfoEnabled: Boolean by map

    val providers: Providers by lazy { Providers(map["providers"] as Map<String, Any?>) }
    data class Providers(private val map: Map<String, Any?>){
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
  }
}
