/*
 * Reads fields by reflection and runs a block only when every argument is non-null.
 */
package app.ads.util

/**
 * Searches only the runtime class's own declared fields, not its superclasses; any failure, such
 * as a missing field, gives null.
 */
fun Any.getDeclaredFieldValue(fieldName: String, _fieldSuffix: String = "") = try {
	val field = javaClass.getDeclaredField("$fieldName$_fieldSuffix")
	field.isAccessible = true
	field.get(this)
} catch (e: Exception) {
	null
}

/**
 * Reads the backing field that Kotlin names with a $delegate suffix, returning the delegate object
 * rather than the property value.
 */
fun Any.getDelegatedFieldValue(fieldName: String) = getDeclaredFieldValue(fieldName, "\$delegate")

fun <T1 : Any, T2 : Any, T3 : Any, R : Any> letIfAllNotNull3(
		p1: T1?, p2: T2?, p3: T3?, block: (T1, T2, T3) -> R?
) = when {
	// The block's own result may also be null.
	p1 != null && p2 != null && p3 != null -> block(p1, p2, p3)
	else -> null
}

fun <T1 : Any, T2 : Any, R : Any> letIfAllNotNull2(
		p1: T1?, p2: T2?, block: (T1, T2) -> R?
) = when {
	p1 != null && p2 != null -> block(p1, p2)
	else -> null
}
