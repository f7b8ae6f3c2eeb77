/*
 * Each instance holds a fresh random UUID string as its id.
 */
package app.analytics.tracker

import java.util.UUID

class SessionId {
    var sessionId: String? = UUID.randomUUID().toString()
}
