/*
 * Divides values by the system display density, and converts between seconds and milliseconds
 * through Long.
 */
package app.ads.util

import android.content.res.Resources

fun <T: Number> T.dp(): Float {
	return this.toFloat() / Resources.getSystem().displayMetrics.density
}

fun <T: Number> T.toSec() = this.toLong() / 1000
fun <T: Number> T.toMs() = this.toLong() * 1000
