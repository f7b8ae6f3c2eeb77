@file:JvmName("FLIConfigModelKt")

package tv.floatleft.flicore.config

import androidx.annotation.Keep
import app.core.base.support.util.getDelegatedFieldValue
import kotlin.reflect.KProperty

const val TAG = "FLIConfigModel"

/**
 * Named form of the setValue operator below; it writes [entry] under [property]'s name and does
 * nothing when the backing map isn't a LinkedHashMap.
 */
fun Any.applyValue(
        info: FLIConfigModel.AppInfo,
        property: KProperty<*>,
        entry: String
) {
    setValue(info, property, entry)
}

// Stores the value under the property name in the map backing that property on [info], if it is a LinkedHashMap.
@Keep
operator fun Any.setValue(info: FLIConfigModel.AppInfo, property: KProperty<*>, entry: String) {
    (getDelegatedFieldValue(info, property.name) as? LinkedHashMap<String, Any?>)?.set(property.name, entry)
}
