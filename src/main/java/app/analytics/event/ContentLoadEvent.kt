/*
 * Records a content load with its category, title, position and error flag.
 */
package app.analytics.event

data class ContentLoadEvent(
    val withError: Boolean,
    val category: String,
    val title: String,
    val position: Int = 0
) : BaseEvent() {

    override val name: String get() = "ContentLoadEvent"
}
