/*
 * Map helpers that merge nested maps by first non-null override, find the smallest key or the next
 * larger numeric key with wraparound, and transform leaf values while keeping the nesting.
 */
package app.ads.util

fun Map<*, *>.coalesceMerge(vararg others: Map<*, *>?): Map<*, *> {
	val returnMap = mutableMapOf<Any?, Any?>()
	forEach {
		returnMap[it.key] = when (it.value) {
			// A leaf takes the value from the first other map with a non-null entry for its key,
			// else keeps its own: {a=1} with ({a=null}, {a=2}) gives {a=2}. Keys found only in the
			// others are never added.
			!is Map<*, *> -> others.firstOrNull { sub -> sub?.get(it.key) != null }?.get(it.key) ?: it.value
			else -> (it.value as Map<*, *>).coalesceMerge(*others.map { sub -> sub?.get(it.key) as? Map<*, *> }.toTypedArray())
		}
	}
	return returnMap
}

/**
 * Linear scan for the minimum key; an empty map gives null.
 */
fun <T> Map<T, *>.firstOrderedKey(): T? where T : Number, T : Comparable<T> {
	val firstKey = this.keys.firstOrNull() ?: return null
	var smallestKey = firstKey
	this.forEach {
		smallestKey = minOf(smallestKey, it.key)
	}
	return smallestKey
}

fun <T> Map<T, *>.nextOrderedKeyAfter(atKey: T): T? where T : Number, T : Comparable<T> {
	val firstKey = this.keys.firstOrNull() ?: return null
	var smallestKey = this.keys.first()
	var minKey = firstKey
	var minDifference = Long.MAX_VALUE
	this.forEach {
		smallestKey = minOf(it.key, smallestKey)
		val currentDifference = it.key.toLong() - atKey.toLong()
		// Only keys strictly above atKey qualify, and the smallest gap wins: keys {10, 20, 30}
		// after 15 give 20.
		if (minDifference > currentDifference && it.key > atKey) {
			minDifference = currentDifference
			minKey = it.key
		}
	}
	"minKey -> $minKey\tsmallestKey -> $smallestKey"
	// When no key exceeds atKey, it wraps to the smallest key: after 30 the result is 10.
	return if (minKey > atKey) minKey else smallestKey
}

fun <K : Any> Map<K, *>.mapLeafValues(transform: (Map.Entry<*, *>) -> Any?): Map<K, Any?> {
	val returnMap = mutableMapOf<K, Any?>()
	forEach {
		// Nested maps are rebuilt recursively; transform receives each non-map entry, and its
		// result replaces that value.
		returnMap[it.key] = if (it.value is Map<*, *>) {
			(it.value as Map<K, *>).mapLeafValues(transform)
		} else {
			transform(it)
		}
	}
	return returnMap
}
