/*
 * Uri helpers that clear the query and rebuild it so that one parameter is set or removed while
 * the others keep their order.
 */
package app.ads.util

import android.net.Uri

/**
 * The fold records whether the key already existed. An existing key is replaced in place, so
 * "?a=1&b=2" with b=3 gives "?a=1&b=3", while a new key c=3 is appended at the end. Repeated keys
 * collapse to their first value.
 */
fun Uri.addUriParameter(key: String, newValue: String): Uri =
    queryParameterNames.run {
        buildUpon().run {
            clearQuery()
            fold(false) { inserted, existingKey ->
                appendQueryParameter(
                    existingKey,
                    when (existingKey) {
                        key -> newValue
                        else -> getQueryParameter(existingKey)
                    }
                )
                inserted or (existingKey == key)
            }.not()
                .also {
                    if (it) {
                        appendQueryParameter(key, newValue)
                    }
                }
            build()
        }
    }

/**
 * Like addUriParameter, a key that appears more than once survives only with its first value.
 */
fun Uri.removeUriParameter(key: String): Uri =
    queryParameterNames.run {
        buildUpon().run {
            clearQuery()
            filterNot { it == key }.forEach {
                appendQueryParameter(it, getQueryParameter(it))
            }
            build()
        }
    }
