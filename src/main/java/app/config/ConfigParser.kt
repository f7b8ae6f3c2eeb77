/*
 * Turns a JSON config string into an FLIConfigMap: Gson parses it, the JSON's "shared" object is
 * laid over the default config, and its "resources" entry is added whole. Any failure, such as bad
 * JSON, null input or a missing "shared" map, is logged with a short reason and returns the
 * default config instead.
 */
package app.config

import android.util.Log
import app.ads.util.coalesceMerge
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import tv.floatleft.flicore.config.FLIConfigMap

object ConfigParser {
    fun parse(json: String?): FLIConfigMap {
        val gson = GsonBuilder().setPrettyPrinting().create()
        return try {
            val type = object : TypeToken<FLIConfigMap>() {}.type
            val parsedJson: FLIConfigMap = gson.fromJson(json, type)
            // Map.plus replaces an existing key, so "resources" ends up exactly as given in
            // "shared" rather than merged with the default entry.
            val shared = parsedJson["shared"] as Map<*, *>
            (FLIConfig.defaultConfig.coalesceMerge(shared) as FLIConfigMap) +
                    ("resources" to shared["resources"])
        } catch (e: Exception) {
            Log.e("FLIConfigMap", "Exception during config map building: ${
                when (e) {
                    is com.google.gson.JsonSyntaxException -> "Invalid JSON supplied."
                    is TypeCastException, is ClassCastException -> "'shared' property of JSON missing or not defined as a map."
                    else -> e.toString()
                }
            }"
            )
            FLIConfig.defaultConfig
        }
    }
}
