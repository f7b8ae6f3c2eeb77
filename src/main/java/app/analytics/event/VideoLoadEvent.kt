package app.analytics.event

/**
 * Events captured for video clicks.
 * @property withError Whether a load error was encountered.
 * @property category Grouping the video belongs to when clicked.
 * @property title Title of the video that was clicked.
 */
data class VideoLoadEvent(
    val withError: Boolean,
    val category: String,
    val title: String,
) : BaseEvent() {
    /**
     * The name is the same whether or not withError is set; a failed load shows only through that
     * property.
     */
    override val name: String
        get() = "VideoLoadEvent"
}
