/*
 * Sends events to every registered analytics bridge, checking isEnabled again on each call.
 */
package app.analytics.event

import analytics.bridge.AnalyticsBridge
import app.config.getAnalyticsConfig
import app.config.getPrivacyConfig
import app.privacy.PrivacyConsent

interface EventListener2 {
    val listeners: Map<String, AnalyticsBridge<*>>

    // Tracking is suppressed (and consent accepted) while required consent is still missing
    private val isEnabled: Boolean
        get() = if (getAnalyticsConfig().enabled && getPrivacyConfig().launchBlocked && !PrivacyConsent.isPersonalized()) {
            PrivacyConsent.acceptConsent()
            false
        } else {
            true
        }

    /**
     * All bridges receive the same event, in the order the map iterates. The keys are ignored.
     */
    fun track(event: BaseEvent) {
        if(isEnabled)
            listeners.forEach { (_, l) -> l.trackEvent(event) }
    }

    /**
     * Timed playback events go to trackPosition along with tsMs, rather than to trackEvent.
     */
    fun trackTimed(tsMs: Long, event: PlaybackEvent) {
        if(isEnabled)
            listeners.forEach { (_, l) -> l.trackPosition(tsMs, event) }
    }

}
