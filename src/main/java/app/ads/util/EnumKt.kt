/*
 * Enum helpers that read an enum by ordinal from a TypedArray, build spaced names, and report
 * unknown values.
 */
package app.ads.util

import android.content.res.TypedArray
import app.logging.logPrint

/**
 * Never returns: it logs the value, the class name and every allowed constant, then throws.
 */
inline fun <reified T : Enum<T>> enumValueOrThrow(value: String): T {
	val allowedValues = enumValues<T>().joinToString(", ")
	val selfClass = T::class.java.name
	"value \"$value\" was not found in Enum \"$selfClass\". Allowed values: [$allowedValues]".logPrint("ERROR")
	throw IllegalArgumentException()
}

inline fun <reified T : Enum<T>> TypedArray.getEnumOfArray(index: Int, default: T) =
		getInt(index, -1).let { if (it < 0) default else enumValues<T>()[it] }

val Enum<*>.properName: String
	get() = name.split("_").joinToString(" ") { it.toTitleCase() }
