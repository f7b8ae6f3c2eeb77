/*
 * Builds a TypeProperties from a map entry's value, which must be a non-null map.
 */
package tv.floatleft.flicore.config

class ResourceValueFactory(private val request: Map.Entry<*, *>) :
        () -> FLIConfigModel.ItemsProperties.TemplateConfig.AddRemoveAction.TypeProperties {
    override fun invoke() = FLIConfigModel.ItemsProperties.TemplateConfig.AddRemoveAction.TypeProperties(
            request.value as Map<String, Any?>
    )
}
