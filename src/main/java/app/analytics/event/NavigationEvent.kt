package app.analytics.event

/**
 * App Navigation Events.
 * @property type Type of navigation action.
 * @property fromScreen From which screen is the action originating from.
 */
data class NavigationEvent(
    val type: NavigationTarget,
    val fromScreen: String,
) : BaseEvent() {
    /**
     * ContentTarget is the only target; new targets must be added as subclasses so any `when` over
     * this type stays exhaustive.
     */
    sealed class NavigationTarget {
        class ContentTarget(
            val category: String,
            val title: String,
            val index: Int,
        ) : NavigationTarget()
    }

    /**
     * This name is the same for every target and screen; only the properties tell navigation
     * events apart.
     */
    override val name: String
        get() = "NavigationEvent"
}
