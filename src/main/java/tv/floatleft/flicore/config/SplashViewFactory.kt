/*
 * Wraps the theme map's "splashView" entry in a new ResourceConfig per call.
 */
package tv.floatleft.flicore.config

class SplashViewFactory(
        private val theme: FLIConfigModel.Theme
) : () -> FLIConfigModel.Theme.ResourceConfig {
    override fun invoke() = theme.ResourceConfig(
            theme.map["splashView"] as Map<String, String>
    )
}
