/*
 * Keeps the current and previous access level and turns changes into login or logout events.
 * updateState records a transition and derives a pending status from it, and flush sends one
 * AuthEvent for that status and then clears it. The first flush always sends a login event marked
 * as first. Later flushes with no pending change also send a login.
 */
package app.analytics.tracker

import ads.tracking.AccessLevel
import app.analytics.event.AuthEvent
import app.analytics.event.EventListener2

class AuthTracker(private val tracker: EventListener2) {

    var firstEvent: Boolean = true

    var previousState: AccessLevel? = null
    @JvmField
    var state: AccessLevel = AccessLevel.UNAUTHENTICATED
    private var pendingStatus: AuthStatus? = null

    enum class AuthStatus {
        LOGGED_IN, LOGGED_OUT;

        companion object {
            const val TAG = "AuthTracker"

            /**
             * Returns null when there is no previous level or the level is unchanged, and flush
             * then reports that as a login.
             */
            fun fromTransition(
                previous: AccessLevel?,
                newState: AccessLevel
            ): AuthStatus? {
                return when {
                    previous == null -> null
                    previous == newState -> null
                    // The access levels at ordinals 2 and 3 count as signed in.
                    newState.ordinal == 2 || newState.ordinal == 3 -> LOGGED_IN
                    else -> LOGGED_OUT
                }
            }
        }
    }

    private fun loggedInEvent(): AuthEvent {
        return AuthEvent(
            type = AuthEvent.Action.Login(firstEvent),
            authState = state
        )
    }

    private fun loggedOutEvent(): AuthEvent {
        return AuthEvent(
            type = AuthEvent.Action.Logout,
            authState = state
        )
    }

    fun updateState(newState: AccessLevel): AuthTracker {
        previousState = state
        state = newState
        pendingStatus = AuthStatus.fromTransition(previousState, newState)
        return this
    }

    fun flush(): AuthTracker {
        // Both event builders read state when called, so the event carries the level from the
        // latest updateState, however many updates came before flush.
        if (firstEvent) {
            tracker.track(loggedInEvent())
        } else {
            when (pendingStatus) {
                AuthStatus.LOGGED_IN -> {
                    tracker.track(loggedInEvent())
                }
                AuthStatus.LOGGED_OUT -> {
                    tracker.track(loggedOutEvent())
                }
                null -> {
                    tracker.track(loggedInEvent())
                }
            }
        }

        pendingStatus = null
        firstEvent = false

        return this
    }
}
