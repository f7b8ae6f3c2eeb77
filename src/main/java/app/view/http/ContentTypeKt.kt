package app.view.http

import f.e.a.a.d.l0

/**
 * Tries "Content-Type", then "content-type", taking the first entry. Returns an empty string when
 * both miss.
 */
fun l0.contentType() = n()["Content-Type"]?.firstOrNull() ?: n()["content-type"]?.firstOrNull() ?: ""
