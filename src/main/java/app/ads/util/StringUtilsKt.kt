/*
 * String helpers for looking up resources by name, normalising text, hashing, and encoding URLs,
 * plus a captions URL check. All of the getResource functions go through localizeResourceId. The
 * boolean, color and string forms throw when that lookup returns null.
 */
package app.ads.util

import android.content.Context
import android.webkit.URLUtil
import androidx.core.content.ContextCompat
import app.common.MediaType
import java.net.URI
import java.net.URL
import java.security.MessageDigest
import java.util.Locale

/**
 * Keeps only ASCII letters and digits, so "Ad-Break 2" becomes "adbreak2".
 */
fun String.escapeValues(): String = replace("[^A-Za-z0-9]".toRegex(), "").lowercase(Locale.getDefault())

fun String.getResourceBoolean(context: Context): Boolean =
    localizeResourceId(context, "bool").let {
        context.resources.getBoolean(it!!)
    }

fun String.getResourceColor(context: Context): Int =
    ContextCompat.getColor(context, localizeResourceId(context, "color")!!)

fun String.getResourceDrawable(context: Context): Int? =
    localizeResourceId(context, "drawable")

fun String.getResourceString(context: Context): String =
    localizeResourceId(context, "string").let { context.resources.getString(it!!) }

fun String.isAudio() = this == MediaType.AUDIO_MP3.getExtension() || this == MediaType.AUDIO_M4A.getExtension()

// Looks the resource up by name; null when it doesn't exist or the lookup fails
fun String.localizeResourceId(context: Context, defType: String): Int? = try {
    with(context) {
        resources.getIdentifier(this@localizeResourceId, defType, packageName).takeIf { it != 0 }
    }
} catch (e: Exception) {
    null
}

/**
 * Each key is matched literally against the result of the previous replacement, in map iteration
 * order. A later key can therefore match text inserted by an earlier value.
 */
fun String.replaceMultiple(replacements: Map<String, String>): String =
    replacements.entries.fold(this) { string, replacement ->
        string.replace(Regex.fromLiteral(replacement.key), replacement.value)
    }

/**
 * Each digest byte is formatted as two lowercase hex digits, giving a 40-character string for
 * SHA-1.
 */
fun String.sha1(): String {
    val MD: MessageDigest = MessageDigest.getInstance("SHA-1")
    val array: ByteArray = MD.digest(toByteArray())
    var sha1Key = ""

    for (value in array) {
        sha1Key = sha1Key.plus(String.format("%02x", value))
    }
    return sha1Key
}

/**
 * Lowercases everything, then uppercases only the first character, so "hELLO world" becomes "Hello
 * world".
 */
fun String.toTitleCase(): String = lowercase(Locale.getDefault()).capitalize()

/**
 * Rebuilding through the multi-argument URI constructor percent-encodes illegal characters such as
 * spaces in the path and query. Invalid URLs give null.
 */
fun String.urlEncode(): String? {
    return if (URLUtil.isValidUrl(this)) {
        val url = URL(this)
        URI(url.protocol, url.userInfo, url.host, url.port, url.path, url.query, url.ref).toURL()
            .toString()
    } else {
        null
    }
}

/**
 * Maps the standard Base64 alphabet to the URL-safe one and strips the padding.
 */
fun String.urlEncodeBase64Parameter(): String =
    replace("+", "-").replace("/", "_").replace("=", "")

fun String.urlEncodeSpaces(): String = replace(" ", "%20")

object StringUtils {
    /**
     * A captions URL counts as valid when URLUtil accepts it as a URL.
     */
    fun isValidCaptionsUrl(url: String): Boolean = URLUtil.isValidUrl(url)
}
