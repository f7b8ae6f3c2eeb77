/*
 * Wraps the theme map's "colors" entry in a new ThemeColors on each invocation.
 */
package tv.floatleft.flicore.config

class ColorsFactory(
        private val theme: FLIConfigModel.Theme
) : () -> FLIConfigModel.Theme.ThemeColors {
    override fun invoke() = theme.ThemeColors(
            theme.map["colors"] as Map<String, String>
    )
}
