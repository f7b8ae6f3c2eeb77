/*
 * Builds a build summary string with markers (braces around the heading, brackets around each
 * label, && after each entry), which format then rewrites as plain text or HTML. The debuggable,
 * minify and variant answers are fixed constants, not read at runtime.
 */
package app.common

import app.ads.util.replaceMultiple
import app.base.CoreBuildConfig as BaseBuildConfig
import java.text.SimpleDateFormat

object BuildInfo {

    /**
     * A null or unrecognised style falls to the else branch; the html pairs turn "[type:]
     * release&&" into "<b>type:</b> release<br/>", while the plain pairs drop the brackets and
     * make && a line break.
     */
    fun format(style: String? = "plain"): String {
        return getBuildInfo().let { buildInfo ->
            when (style) {
                "plain" -> mapOf(
                        "{" to "",
                        "}" to "",
                        "[" to "",
                        "]" to "",
                        "&&" to "\n"
                )
                "html" -> mapOf(
                        "{" to "<h3>",
                        "}" to "</h3>",
                        "[" to "<b>",
                        "]" to "</b>",
                        "&&" to "<br/>"
                )
                else -> mapOf("" to "")
            }.let {
                buildInfo.replaceMultiple(it)
            }
        }

    }

    private fun getBuildInfo(): String {
        return buildString {
            append("{BuildInfo}")
            // The SimpleDateFormat is created on each call with the default locale, so the date's
            // digits follow that locale.
            append("[buildTime:] ${SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    .format(BaseBuildConfig.buildTime)}&&")
            append("[type:] release&&")
            append("[debuggable:] ${isDebuggable()}&&")
            append("[minifyEnabled:] ${isMinifyEnabled()}&&")
            append("[isQABuild:] false&&")
        }
    }

    fun isDebuggable(): Boolean {
        return false
    }

    fun isMinifyEnabled(): Boolean {
        return true
    }

    /**
     * Both operands are constant literals, so this always yields false, and isReleaseVariant
     * always yields true.
     */
    val isDebugVariant: Boolean
        get() {
            return "release" == "debug"
        }

    fun isReleaseVariant(): Boolean {
        return "release" == "release"
    }

    fun isStagingVariant(): Boolean {
        return "release" == "staging"
    }
}
