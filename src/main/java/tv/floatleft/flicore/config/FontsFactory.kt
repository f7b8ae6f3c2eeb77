/*
 * Wraps the theme map's "fonts" entry in a new ImageConfig per call.
 */
package tv.floatleft.flicore.config

class FontsFactory(
        private val theme: FLIConfigModel.Theme
) : () -> FLIConfigModel.Theme.ImageConfig {
    override fun invoke() = theme.ImageConfig(
            theme.map["fonts"] as Map<String, String>
    )
}
