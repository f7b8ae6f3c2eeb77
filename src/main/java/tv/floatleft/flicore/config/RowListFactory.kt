package tv.floatleft.flicore.config

class RowListFactory(
        private val detailsConfig: FLIConfigModel.Theme.DetailsConfig
) : () -> FLIConfigModel.Theme.DetailsConfig.PersistentDetails {
    /**
     * Throws if "rowList" is absent or not a map; string values are not verified.
     */
    override fun invoke() = tv.floatleft.flicore.config.PersistentDetails(
            detailsConfig.map["rowList"] as Map<String, String>
    )
}
