package app.player.control

import java.util.UUID

/**
 * Shared process-wide; both stay null until something assigns them.
 */
object SessionState {
var sessionId: String? = null
var sessionUuid: UUID? = null
}
