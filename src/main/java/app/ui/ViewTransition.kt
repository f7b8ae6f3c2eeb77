/*
 * Shows and hides a transition inside a container, optionally tied to a card.
 */
package app.ui

import android.view.ViewGroup
import app.video.model.Card

interface ViewTransition {

    fun show(container: ViewGroup?, attachTo: Card?)

    fun hide(container: ViewGroup?)
}
