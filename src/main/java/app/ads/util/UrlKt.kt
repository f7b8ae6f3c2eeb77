/*
 * Joins entries as key=value pairs with &, form-encoding each side in UTF-8, so "a b" becomes a+b.
 */
package app.ads.util

import java.net.URLEncoder
import java.util.HashMap

fun HashMap<String, String>.toUrlQueryString(): String {
	val query = this.map { "${URLEncoder.encode(it.key, "UTF-8")}=${URLEncoder.encode(it.value, "UTF-8")}" }
	return query.joinToString("&")
}
