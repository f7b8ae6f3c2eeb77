package app.analytics.event

/**
 * Screen view logged for analytics reporting.
 * @property pageTitle Title of screen / destination.
 * @property pagePath Path to the particular screen.
 */
data class ScreenViewEvent(
    val pageTitle: String,
    val pagePath: String,
) : BaseEvent() {
    /**
     * This name is constant; screens are told apart only by pageTitle and pagePath.
     */
    override val name: String
        get() = "ScreenViewEvent"
}
