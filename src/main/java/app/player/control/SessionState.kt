package app.player.control

import java.util.UUID

/**
 * Top-level, so shared process-wide; both stay null until something assigns them.
 */
var sessionId: String? = null
var sessionUuid: UUID? = null
