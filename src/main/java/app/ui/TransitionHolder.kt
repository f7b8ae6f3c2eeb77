package app.ui

import android.view.ViewGroup
import app.video.model.Card

class TransitionHolder {
    val hasTransition: Boolean
        get() = this.transition != null
    private var container: ViewGroup? = null

    var transition: ViewTransition? = null

    fun attachTransition(
        container: ViewGroup?,
        There: Card?,
        transition: ViewTransition?
    ) {
        this.container = container
        this.transition = transition

        // The container is kept even when transition is null, so clearTransition later hides from
        // the same container.
        transition?.show(container, There)
    }

    fun clearTransition() {
        // Hides in the container from the last attachTransition; afterwards hasTransition is
        // false.
        transition?.hide(container)
        transition = null
    }

    // Back closes the transition only while its container is on screen; over another screen
    // (the player opened from the overlay) back goes to the navigator.
    fun canGoBack(): Boolean = hasTransition && container?.isShown == true

    fun goBack() = clearTransition()
}
