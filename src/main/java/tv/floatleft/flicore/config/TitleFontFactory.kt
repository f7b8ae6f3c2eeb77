/*
 * Builds a fresh ImageSpec from the image config's "title" entry on every call; without that entry
 * the cast throws.
 */
package tv.floatleft.flicore.config

class TitleFontFactory(
        private val imageConfig: FLIConfigModel.Theme.ImageConfig
) : () -> (FLIConfigModel.Theme.ImageConfig.ImageSpec) {
    override fun invoke(): FLIConfigModel.Theme.ImageConfig.ImageSpec {
        return imageConfig.ImageSpec(
                imageConfig.map["title"] as Map<String, String>
        )
    }
}
