/*
 * Builds one reporter from the factory at construction, hands it out through getBridge, and leaves
 * event handling to subclasses, since the default trackEvent throws.
 */
package analytics.bridge

import android.util.Log
import app.analytics.event.BaseEvent
import app.analytics.event.PlaybackEvent
import analytics.reporter.ReporterBase

/**
 * An analytics bridge wraps an analytics reporter, created by the given factory,
 * and forwards the application's events to it.
 **/
open class AnalyticsBridge<out T : ReporterBase>(val properties: List<String>, publisher: String, factory: (List<String>, String) -> T) {

    open val bridgeName: String = "AnalyticsBridge"
    private val bridge: T = factory(properties, publisher)
    var dryRun: Boolean = false
    var enabled: Boolean = true

    /**
     * While dryRun is true this logs a warning on each call and returns null, so callers using ?.
     * send nothing.
     */
    fun getBridge(): T? = if (dryRun) {
        Log.w(bridgeName, "WARNING: Bridge $bridgeName in dry run mode.")
        null
    } else {
        bridge
    }

    fun updateProperties(value: List<String>){
        // Only the reporter's properties change; this bridge's properties field keeps its
        // constructor value.
        bridge.properties = value
    }

    open fun trackEvent(event: BaseEvent) {
        throw Error("Event tracking for this bridge not implemented.")
    }

    open fun trackPosition(position: Long,event: PlaybackEvent){

    }

}
