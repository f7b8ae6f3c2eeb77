package app.analytics.tracker

import app.analytics.event.EventListener2
import app.analytics.event.UuidEvent
import java.util.UUID

class SessionTracker(private val tracker: EventListener2) {
    /**
     * Each call sends a new random id. Nothing is stored between calls.
     */
    fun trackNewSession() {
        val eventId = UUID.randomUUID().toString()
        tracker.track(UuidEvent(eventId))
    }
}
