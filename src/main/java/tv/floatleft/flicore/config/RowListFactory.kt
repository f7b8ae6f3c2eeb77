/*
 * Wraps the details config's "rowList" entry in a new DetailsOptions on each call.
 */
package tv.floatleft.flicore.config

class RowListFactory(
        private val detailsConfig: FLIConfigModel.Theme.DetailsConfig
) : () -> FLIConfigModel.Theme.DetailsConfig.DetailsOptions {
    override fun invoke() = detailsConfig.DetailsOptions(
            detailsConfig.map["rowList"] as Map<String, String>
    )
}
