/*
 * Each call wraps the image config's "episodeTitle" entry in a new ImageSpec.
 */
package tv.floatleft.flicore.config

class EpisodeTitleFontFactory(
        private val imageConfig: FLIConfigModel.Theme.ImageConfig
) : () -> (FLIConfigModel.Theme.ImageConfig.ImageSpec) {
    override fun invoke(): FLIConfigModel.Theme.ImageConfig.ImageSpec {
        // A null or non-map value under that key throws at the cast.
        return imageConfig.ImageSpec(
                imageConfig.map["episodeTitle"] as Map<String, String>
        )
    }
}
