/*
 * Records a Cast action, which is passed as free text.
 */
package app.analytics.event

data class ChromeCastEvent(
    val action: String
) : BaseEvent() {

    override val name: String get() = "ChromeCastEvent"
}
