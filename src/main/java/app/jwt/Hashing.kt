/*
 * String extensions that produce an HMAC-SHA256 signature as Base64 text passed through
 * urlEncodeBase64Parameter, and an MD5 digest as lowercase hex.
 */
package app.jwt

import android.util.Base64
import app.ads.util.urlEncodeBase64Parameter
import java.math.BigInteger
import java.security.MessageDigest
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

internal fun String.hs256(secretKey: String): String {
    val secretKeySpec = SecretKeySpec(secretKey.toByteArray(), "HmacSHA256")
    val mac = Mac.getInstance("HmacSHA256").apply {
        init(secretKeySpec)
    }

    return Base64.encodeToString(
            mac.doFinal(this.toByteArray()),
            Base64.NO_WRAP
        ).urlEncodeBase64Parameter()
}

/**
 * BigInteger with signum 1 keeps the digest positive, and padStart restores leading zeros that
 * toString(16) drops, giving exactly 32 characters.
 */
internal fun String.md5(): String =
    MessageDigest.getInstance("MD5")
        .digest(this.toByteArray())
        .let { BigInteger(1, it) }
        .toString(16)
        .padStart(32, '0')
