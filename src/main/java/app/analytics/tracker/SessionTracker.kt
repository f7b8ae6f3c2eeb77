package app.analytics.tracker

import app.analytics.event.EventListener2
import app.analytics.event.UUIDEvent
import java.util.UUID

class SessionTracker(private val tracker: EventListener2) {
    /**
     * Each call sends a new random id. Nothing is stored between calls.
     */
    fun trackNewSession() {
        val eventId = UUID.randomUUID().toString()
        tracker.track(UUIDEvent(eventId))
    }

    /**
     * Nothing is tracked for the app moving to the background.
     */
    fun setInBackground(inBackground: Boolean) {}
}
