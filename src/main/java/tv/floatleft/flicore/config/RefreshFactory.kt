/*
 * Wraps the theme map's "refresh" entry, nullable values allowed, in SectionConfig.
 */
package tv.floatleft.flicore.config

class RefreshFactory(
        private val theme: FLIConfigModel.Theme
) : () -> FLIConfigModel.Theme.SectionConfig {
    override fun invoke() = theme.SectionConfig(
            theme.map["refresh"] as Map<String, Any?>
    )
}
