/*
 * Wraps the theme map's "images" entry in a new ViewBackgrounds per call.
 */
package tv.floatleft.flicore.config

class ImagesFactory(
        private val theme: FLIConfigModel.Theme
) : () -> FLIConfigModel.Theme.ViewBackgrounds {
    override fun invoke() = theme.ViewBackgrounds(
            theme.map["images"] as Map<String, String>
    )
}
