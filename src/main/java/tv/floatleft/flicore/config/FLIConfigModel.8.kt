package tv.floatleft.flicore.config

import q.a.b.r.config.BackgroundStyles.BackgroundStyle
import app.ui.rows2.CategoryRowAdapter.RowLayout
import app.core.common.util.logging.logPrint
import app.core.common.util.text.sanitizeName

class FLIConfigModel {

    class Items(private val map: Map<String, Any?>) {
        /**
         * Resolved once, on first access; a missing section fails then rather than when Items is
         * built.
         */
        val mediaItem by lazy { Properties(map["mediaItem"] as Map<String, Any?>) }
        val series by lazy { Properties(map["series"] as Map<String, Any?>) }


        /**
         * template is resolved in the constructor, so a missing or unknown template fails
         * construction; the nested sections below are lazy and fail only on first access.
         */
        data class Properties(private val map: Map<String, Any?>) {
            // The template name is matched against the enum names, ignoring case.
            val template: BackgroundStyle = (map["template"] as String).let { templateName ->
                BackgroundStyle.values().firstOrNull {
                    // Both sides are sanitized and compared ignoring case, and the first enum
                    // constant that matches wins.
                    sanitizeName(it.name).equals(sanitizeName(templateName), ignoreCase = true)
                } ?: run {
                    logPrint(
                        "value \"$templateName\" was not found in Enum \"${BackgroundStyle::class.java.name}\". " +
                            "Allowed values: [${BackgroundStyle.values().joinToString(", ")}]",
                        "ERROR",
                        6
                    )
                    // The exception carries no message, so the details are only in the log line
                    // above.
                    throw IllegalArgumentException()
                }
            }
            val moreContent by lazy { MoreContent(map["moreContent"] as Map<String, Any?>) }
            val favorite by lazy { Favorite(map["favorite"] as Map<String, Any?>) }
            val addRemoveAction by lazy { AddRemoveAction(map["addRemoveAction"] as Map<String, Any?>) }

            data class MoreContent(private val map: Map<String, Any?>) {
                /**
                 * These getters read the map on every access, and getValue throws if the key is
                 * absent.
                 */
                val enabled get() = map.getValue("enabled") as Boolean
                /**
                 * The key must still be present, but its value may be null.
                 */
                val showDownButton get() = map.getValue("showDownButton") as Boolean?
                val forceVisibility get() = map.getValue("forceVisibility") as Boolean
                /**
                 * Unlike the lazy sections, rowLayout is parsed eagerly, so a bad layout name
                 * fails MoreContent construction.
                 */
                val rowLayout: Map<String, RowLayout> = parseRowLayout(
                    map["rowLayout"] as Map<String, String>?
                )

                /**
                 * Row names that sanitize to the same key overwrite each other, the later one
                 * winning. The defaults are written last, so they replace any config row stored
                 * under "defaultMobile" or "defaultTv".
                 */
                private fun parseRowLayout(existingLayoutMap: Map<String, String>?): Map<String, RowLayout> {
                    // Construct the final map which shall handle all rows defined
                    // explicitly in config + the catch all entries:"defaultMobile & defaultTv"
                    // used for convenience.
                    val layoutMap = mutableMapOf<String, RowLayout>()

                    // Parse the row layouts defined in config, keyed by their sanitized row names.
                    existingLayoutMap?.forEach { (rowName, layoutName) ->
                        layoutMap[sanitizeName(rowName)] = RowLayout.values().firstOrNull {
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

                    return layoutMap
                }
            }

            data class Favorite(private val map: Map<String, Any?>) {
                val enabled get() = map.getValue("enabled") as Boolean
                val disableOnTypes get() = map.getValue("disableOnTypes") as List<String>?
            }

            data class AddRemoveAction(private val map: Map<String, Any?>) {
                val enabled get() = map.getValue("enabled") as Boolean
                val types: AddRemoveTypes by lazy { AddRemoveTypes(map["types"] as Map<String, Any>) }

                /**
                 * Inner class, so each instance holds a reference to its AddRemoveAction.
                 */
                inner class AddRemoveTypes(private val map: Map<String, Any>) {
                    val typeProperties: Map<String, TypeProperties> by lazy {
                        // Every value must itself be a map, or the cast fails when typeProperties
                        // is first read.
                        map.mapValues { TypeProperties(it.value as Map<String, Any?>) }
                    }
                }

                data class TypeProperties(private val map: Map<String, Any?>) {
                    val enabled get() = map.getValue("enabled") as Boolean?
                    val icon get() = map.getValue("icon") as String?
                    val labelResources: LabelResources by lazy {
                        LabelResources(map["labelResources"] as Map<String, String?>)
                    }

                    class LabelResources(map: Map<String, String?>) {
                        /**
                         * Read from the map on each access; a missing key throws
                         * NoSuchElementException.
                         */
                        val add: String by map
                        val remove: String by map
                    }
                }
            }
        }
    }
}
