/*
 * Records an app open, noting only whether it failed.
 */
package app.analytics.event

data class AppOpenEvent(
    val withError: Boolean
) : BaseEvent() {

    override val name: String get() = "AppOpenEvent"
}
