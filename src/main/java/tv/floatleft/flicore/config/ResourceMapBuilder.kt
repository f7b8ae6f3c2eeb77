/*
 * Copies the add/remove types' entries into an insertion-ordered map, naming each by sanitizeName
 * of its key and building a TypeProperties from its value.
 */
package tv.floatleft.flicore.config

import app.ads.util.escapeValues as sanitizeName

class ResourceMapBuilder(
        private val addRemoveTypes: FLIConfigModel.ItemsProperties.TemplateConfig.AddRemoveAction.AddRemoveTypes
) : () -> Map<String, FLIConfigModel.ItemsProperties.TemplateConfig.AddRemoveAction.TypeProperties> {
    override fun invoke(): Map<String, FLIConfigModel.ItemsProperties.TemplateConfig.AddRemoveAction.TypeProperties> {
        return LinkedHashMap<String, FLIConfigModel.ItemsProperties.TemplateConfig.AddRemoveAction.TypeProperties>().apply {
            addRemoveTypes.typeProperties.entries.forEach { entry ->
                val resourceValue by lazy(ResourceValueFactory(entry))
                // If two keys sanitize to the same name, the later value wins and keeps the first
                // key's position.
                put(entry.key.sanitizeName(), resourceValue)
            }
        }
    }
}
