/*
 * Gson helpers that turn any thrown error into a null result instead of propagating it.
 */
package app.net.storage

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

inline fun <reified T> toJson(o: T): String? {

    var json: String? = null

    try {
        val gson = Gson()
        json = gson.toJson(o)
    } catch (t: Throwable) {

    }

    return json
}

/**
 * The argument o only fixes T; a null or empty string returns null without parsing.
 */
inline fun<reified T> fromJson(o: T, json: String?): T? {

    if (json == null || json.length == 0) {
        return null
    }

    val gson = Gson()

    var ret: T? = null

    try {
        ret = gson.fromJson(json, object : TypeToken<T>() {

        }.getType())
    } catch (t: Throwable) {

    }

    return ret
}

/**
 * Uses the receiver Gson's settings rather than a default Gson.
 */
inline fun<reified T> Gson.encodeClass(json: String): T? {
    var data: T? = null
    try {
        data = this.fromJson(json, object : TypeToken<T>() {}.type)
    } catch (ex: Throwable) {

    }
    return data
}

/**
 * Copies source into a T by writing it to JSON and reading it back, so fields match by JSON name;
 * e.g. a source field count fills T's count field.
 */
inline fun<reified T> convertObject(o: T, source: Any): T? {

    var j: String? = null
    try {
        val gson = Gson()
        j = gson.toJson(source)
    } catch (t: Throwable) {

    }

    var ret: T? = null
    try {
        if (j == null || j.length == 0) {
                //do nothing
        } else {
            val gson = Gson()
            ret = gson.fromJson(j, object : TypeToken<T>() {

            }.getType())
        }
    } catch (t: Throwable) {

    }

    return ret

}
