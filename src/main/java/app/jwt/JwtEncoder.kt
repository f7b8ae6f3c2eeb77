/*
 * Builds an HS256 JSON Web Token: Gson serializes the headers and claims, each is Base64-encoded,
 * they are joined with a dot, and hs256 signs that string.
 */
package app.jwt

import android.util.Base64
import app.ads.util.urlEncodeBase64Parameter
import com.google.gson.Gson

internal class JwtEncoder {
    fun encode(secretKey: String, claims: HashMap<String, Any>, headers: HashMap<String, String> = hashMapOf()): String {
        // This writes into the caller's map, overriding any supplied alg or typ.
        headers["alg"] = "HS256"
        headers["typ"] = "JWT"

        val header = Base64.encodeToString(Gson().toJson(headers).toByteArray(), Base64.NO_WRAP).urlEncodeBase64Parameter()
        val payload = Base64.encodeToString(Gson().toJson(claims).toByteArray(), Base64.NO_WRAP).urlEncodeBase64Parameter()
        val headerPayload = "$header.${payload}"
        val signature = headerPayload.hs256(secretKey)

        return "$headerPayload.$signature"
    }
}
