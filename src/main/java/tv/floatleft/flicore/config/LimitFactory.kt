/*
 * Wraps the theme map's "limit" entry, whose values may be any type, in RowConfig.
 */
package tv.floatleft.flicore.config

class LimitFactory(
        private val theme: FLIConfigModel.Theme
) : () -> FLIConfigModel.Theme.RowConfig {
    override fun invoke() = theme.RowConfig(
            theme.map["limit"] as Map<String, Any>
    )
}
