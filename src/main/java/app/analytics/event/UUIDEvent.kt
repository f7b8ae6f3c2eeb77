/*
 * Carries a UUID string as an analytics event.
 */
package app.analytics.event

data class UUIDEvent(
    val uuid: String,
) : BaseEvent() {
    /**
     * The name stays the same whatever the UUID value.
     */
    override val name: String
        get() = "UUIDEvent"
}
