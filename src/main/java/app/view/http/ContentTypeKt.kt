/*
 * Returns the first Content-Type header value, trying two spellings, or an empty string.
 */
package app.view.http

import com.github.kittinunf.fuel.core.Response

fun Response.contentType() = headers["Content-Type"]?.firstOrNull() ?: headers["content-type"]?.firstOrNull() ?: ""
