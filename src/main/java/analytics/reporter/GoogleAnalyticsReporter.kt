package analytics.reporter

import android.util.Log
import app.config.getAuthConfig
import com.github.kittinunf.fuel.Fuel
import java.net.URLEncoder

class GoogleAnalyticsReporter(trackerIds: List<String>, publisher: String) :
        ReporterBase(trackerIds, publisher) {

    /**
     * Read on every send by buildUrl, so changing it affects later reports.
     */
    var scheme: String = System.getProperty("analytics.ga.scheme", "https")

    private val endpoint = System.getProperty("analytics.ga.endpoint", "www.google-analytics.com/batch?")

    /**
     * Sends an event to a tracker view.
     *
     * @param category    Event category.
     * @param action      Event action.
     * @param label       Optional: used to identify specific event.
     * @param eventValue  Optional: event value.
     * @param parameters  Optional: dictionary of parameters.
     */
    fun sendEvent(
            category: String,
            action: String,
            label: String = "",
            eventValue: String? = null,
            parameters: Map<String, String> = mapOf()
    ) {
        // Map plus lets the right side win, so ec, ea and el replace same-named keys in
        // parameters; el is always sent, empty when no label is given.
        val eventParams = (parameters + mapOf("ec" to category, "ea" to action, "el" to label)).toMutableMap()

        // ev is added only when a value is given, never as an empty string.
        if (eventValue != null) {
            eventParams["ev"] = eventValue
        }

        send("event", eventParams)
    }

    /**
     * Sends an exception to Google Analytics.
     *
     * @param description Exception description.
     * @param exFatal     Is the exception fatal?
     * @param parameters  Optional: dictionary of parameters.
     */
    fun sendException(description: String, exFatal: Boolean, parameters: Map<String, String> = mapOf()) {
        // exf carries Boolean.toString(), so it is "true" or "false".
        val newParams = parameters + mapOf("exd" to description, "exf" to exFatal.toString())
        send("exception", newParams)
    }

    /**
     * Sends a View event.
     *
     * @param name        View title
     * @param path        Path within the view
     * @param parameters  dictionary of google analytics custom parameters eg cd=value, cm=value
     */
    fun sendScreenView(name: String, path: String, parameters: Map<String, String> = mapOf()) {
        val pageviewParams = parameters + mapOf("dt" to name, "dp" to path)
        Log.d(TAG, "Screenview params = $pageviewParams")
        // A blank name or path is still logged, but no report is sent.
        if (name.isNotBlank() && path.isNotBlank()) {
            send("pageview", pageviewParams)
        }
    }

    /**
     * Starts and stops Google Analytics sessions.
     *
     * @param start Is the session controls start session
     * @param parameters Optional: dictionary of parameters.
     */
    fun sendSessionControl(start: Boolean, parameters: Map<String, String> = mapOf()) {
        val sessionControlParams = parameters + mapOf(
            "sc" to (if(start) "start" else "end"),
            "dp" to getAuthConfig().let {it.appName}
        )

        // A null type means send adds no "t" key to this hit.
        send(null, sessionControlParams)
    }

    /**
     * Encodes the parameters as a URL query string.
     */
    private fun encodeParams(params: Map<String, String>?): String  {
        // Null params produce an empty query string.
        val meParams = params ?: emptyMap()
        val packin: MutableList<Pair<String, String>> = mutableListOf()
        meParams.forEach {
            // Keys and values are both form-encoded, e.g. "a b" becomes "a+b".
            packin.add(Pair(URLEncoder.encode(it.key, "UTF8"), URLEncoder.encode(it.value, "UTF8")))
        }
        return packin.joinToString (separator = "&", transform = { (key, value) -> "$key=$value" })
    }

    private fun buildUrl(): String {
        return "${scheme}://${endpoint}"
    }

    private fun send(type: String?, params: Map<String, String>) {
        // Throws Error rather than Exception, so a catch of Exception does not stop it; nothing is
        // sent.
        if (properties.isEmpty() || publisher.isBlank()) {
            Log.e(TAG, "GoogleReporter event ignored.")
            throw Error("""
                |You must set your tracker ID and publisher name with GoogleReporter.configure(withTrackerId:
                |<String>, publisherName: <String>) or GoogleReporter.configure(withTrackerIds: <[String, String, ...]>,
                |publisherName: <String>))
                |""")
        }

        val items: MutableList<String> = mutableListOf()

        // Builds one hit per tracker id, each with the full parameter set.
        properties.forEach {
            var baseParams: MutableMap<String, String> = hashMapOf(
                "tid" to it,
                "aid" to getAuthConfig().appIdentifier,
                "cid" to getAuthConfig().installationId,
                "an" to getAuthConfig().appName,
                "av" to getAuthConfig().versionName,
                "ua" to System.getProperty("http.agent").toString(),
                "ul" to getAuthConfig().userLanguage,
                "sr" to getAuthConfig().screenResolution,
                "v" to "1", // protocol version
                "aip" to "1"
            )
            if(type != null) {
                baseParams.put("t", type)
            }
            // Caller params win over the base set on a shared key, including "t" and "cid".
            items.add(encodeParams(baseParams + params))
        }
        val url = buildUrl()
        // The batch body holds one hit per line, so two tracker ids give two lines.
        val reportBody = items.joinToString("\n")

        // Asynchronous; the outcome is only logged and a failed post is not retried.
        Fuel.post(url)
            .body(reportBody)
            .responseString { _, response, result ->
                Log.d(TAG, "Sent GA report and got result: $response $result")
            }
    }

    companion object {
        const val TAG = "GoogleReporter"
    }
}
