/*
 * Reads a whole asset file as text and closes the reader afterwards.
 */
package app.resources

import android.content.Context

fun readAsset(ctx: Context, relativePath: String): String {
    return ctx.resources.assets.open(relativePath).bufferedReader().use { it.readText() }
}
