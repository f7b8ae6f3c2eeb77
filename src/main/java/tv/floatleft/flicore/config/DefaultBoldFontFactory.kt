/*
 * Wraps the image config's "defaultBold" entry in a new ImageSpec per call; a missing entry makes
 * the cast throw.
 */
package tv.floatleft.flicore.config

class DefaultBoldFontFactory(
        private val imageConfig: FLIConfigModel.Theme.ImageConfig
) : () -> (FLIConfigModel.Theme.ImageConfig.ImageSpec) {
    override fun invoke(): FLIConfigModel.Theme.ImageConfig.ImageSpec {
        return imageConfig.ImageSpec(
                imageConfig.map["defaultBold"] as Map<String, String>
        )
    }
}
