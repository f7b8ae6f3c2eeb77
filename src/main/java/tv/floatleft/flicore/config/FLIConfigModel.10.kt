package tv.floatleft.flicore.config

import q.a.b.j.a.font.TypefaceProvider
import q.a.b.r.splash.ShowFrequency
import q.a.b.r.splash.SplashMediaType
import app.core.base.util.log.logPrint
import app.core.base.util.text.sanitizeName

class FLIConfigModel {

    companion object

    /**
     * Map-delegated properties look up the key named after the property on every read, so a
     * missing key throws only when that property is first used.
     */
    class Chromecast(map: Map<String, Any>) {

        val enabled: Boolean by map

    }

    class LandscapeConfig(map: Map<String, Any>) {

        val landscapeEnabled: Boolean by map

    }

    /**
     * Theme and its nested configs are inner classes, so they can only be created from an
     * FLIConfigModel instance.
     */
    inner class Theme(private val map: Map<String, Any>) {

        val useBlurryBackground: Boolean by map

        /**
         * The cast only checks for a Map. A null or absent entry throws on first access, and wrong
         * value types only surface when a colour property is read.
         */
        val themeColors by lazy { ThemeColors(map["themeColors"] as Map<String, String>) }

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

        val imageConfig by lazy { ImageConfig(map["imageConfig"] as Map<String, Any>) }

        inner class ImageConfig(private val map: Map<String, Any>) {

            val smallImage by lazy { ImageSpec(map["smallImage"] as Map<String, String>) }
            val mediumImage by lazy { ImageSpec(map["mediumImage"] as Map<String, String>) }
            val largeImage by lazy { ImageSpec(map["largeImage"] as Map<String, String>) }
            val wideImage by lazy { ImageSpec(map["wideImage"] as Map<String, String>) }
            val posterImage by lazy { ImageSpec(map["posterImage"] as Map<String, String>) }
            val bannerImage by lazy { ImageSpec(map["bannerImage"] as Map<String, String>) }
            val logoImage by lazy { ImageSpec(map["logoImage"] as Map<String, String>) }
            val thumbnailImage by lazy { ImageSpec(map["thumbnailImage"] as Map<String, String>) }

            inner class ImageSpec(map: Map<String, String>) : TypefaceProvider(assetManager) {

                override val res: String by map
                override val size: String by map

            }

        }

        val viewBackgrounds by lazy { ViewBackgrounds(map["viewBackgrounds"] as Map<String, Any?>) }

        /**
         * Each nullable entry still needs its key in the map. A key that is present with a null
         * value reads as null, but a missing key throws on access.
         */
        inner class ViewBackgrounds(map: Map<String, Any?>) {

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

        val detailsConfig by lazy { DetailsConfig(map["detailsConfig"] as Map<String, Any>) }

        inner class DetailsConfig(private val map: Map<String, Any>) {

            val detailsOptions by lazy { DetailsOptions(map["detailsOptions"] as Map<String, Any>) }

            inner class DetailsOptions(map: Map<String, Any>) {

                val persistentDetails: Boolean by map

            }

        }

        val resourceConfig by lazy { ResourceConfig(map["resourceConfig"] as Map<String, Any?>) }

        /**
         * Unlike the delegated properties, resourceFormat and refreshPolicy are resolved when this
         * object is built, so a missing key or an unmatched name makes the resourceConfig lazy
         * access throw.
         */
        inner class ResourceConfig(map: Map<String, Any?>) {

            val resourceUrl: String? by map

            // Configured names are matched against the enum constants case-insensitively after normalising both sides
            val resourceFormat: SplashMediaType = (map["resourceFormat"] as String).let { formatName ->
                SplashMediaType.values().firstOrNull {
                    // firstOrNull picks the first declared constant, so if two constants normalise
                    // to the same name, the earlier one always wins.
                    sanitizeName(it.name).equals(sanitizeName(formatName), ignoreCase = true)
                } ?: run {
                    logPrint(
                        "value \"$formatName\" was not found in Enum \"${SplashMediaType::class.java.name}\". " +
                            "Allowed values: [${SplashMediaType.values().joinToString(", ")}]",
                        "ERROR",
                        6
                    )
                    // The thrown exception carries no message, so the offending value and the
                    // allowed names appear only in the log line above.
                    throw IllegalArgumentException()
                }
            }

            /**
             * This reads the key "refreshResource", not the property name, and applies the same
             * normalised matching as resourceFormat.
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
             * The stored value must already be a Long. An Integer read here fails the cast.
             */
            val delayInterval: Long by map

        }

        val rowConfig by lazy { RowConfig(map["rowConfig"] as Map<String, Any>) }

        inner class RowConfig(map: Map<String, Any>) {

            val showEmptyRows: Boolean by map
            val maxRowItems: Int by map
            val maxRows: Int by map

        }

        val limitConfig by lazy { LimitConfig(map["limitConfig"] as Map<String, Int>) }

        inner class LimitConfig(map: Map<String, Int>) {

            val default: Int by map
            val max: Int by map

        }

        val sectionConfig by lazy { SectionConfig(map["sectionConfig"] as Map<String, Any>) }

        inner class SectionConfig(map: Map<String, Any>) {

            val home: Boolean by map
            val grid: Boolean by map
            val subcategories: Boolean by map

        }

    }

}
