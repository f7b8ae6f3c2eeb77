/*
 * Wraps the theme map's "layouts" entry in a new DetailsConfig per call.
 */
package tv.floatleft.flicore.config

class LayoutsFactory(
        private val theme: FLIConfigModel.Theme
) : () -> FLIConfigModel.Theme.DetailsConfig {
    override fun invoke() = theme.DetailsConfig(
            theme.map["layouts"] as Map<String, String>
    )
}
