/*
 * Each call wraps the image config's "season" entry in a new ImageSpec; a missing entry makes the
 * cast throw.
 */
package tv.floatleft.flicore.config

class SeasonFontFactory(
        private val imageConfig: FLIConfigModel.Theme.ImageConfig
) : () -> (FLIConfigModel.Theme.ImageConfig.ImageSpec) {
    override fun invoke(): FLIConfigModel.Theme.ImageConfig.ImageSpec {
        return imageConfig.ImageSpec(
                imageConfig.map["season"] as Map<String, String>
        )
    }
}
