/*
 * Records an app launch or exit, together with codeInstall, under a fixed name.
 */
package app.analytics.event

data class AppEvent(
    val type: Kind,
    val codeInstall: Long,
) : BaseEvent() {

    override val name: String get() = "AppEvent"

    sealed class Kind {
        object Launch : Kind()
        object Exit : Kind()
    }
}
