/*
 * Wraps the "lines" entry in LimitConfig; the cast does not check that its values are Int.
 */
package tv.floatleft.flicore.config

class LinesFactory(
        private val theme: FLIConfigModel.Theme
) : () -> FLIConfigModel.Theme.LimitConfig {
    override fun invoke() = theme.LimitConfig(
            theme.map["lines"] as Map<String, Int>
    )
}
