/*
 * Records a deep link as a category, action and label.
 */
package app.analytics.event

data class DeepLinkEvent(
    val category: String,
    val action: String,
    val label: String
) : BaseEvent() {
    override val name: String get() = "DeepLinkEvent"
}
