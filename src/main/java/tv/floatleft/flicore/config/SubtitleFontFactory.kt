/*
 * Each call wraps the image config's "subtitle" entry in a new ImageSpec; a missing entry makes
 * the cast throw.
 */
package tv.floatleft.flicore.config

class SubtitleFontFactory(
        private val imageConfig: FLIConfigModel.Theme.ImageConfig
) : () -> (FLIConfigModel.Theme.ImageConfig.ImageSpec) {
    override fun invoke(): FLIConfigModel.Theme.ImageConfig.ImageSpec {
        return imageConfig.ImageSpec(
                imageConfig.map["subtitle"] as Map<String, String>
        )
    }
}
