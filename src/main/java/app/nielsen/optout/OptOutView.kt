package app.nielsen.optout

import app.ui.menu.nielsen.optout.presenter.NielsenOptoutView
import app.ui.progress.PresenterView

/**
 * The interface for addressing a view for the OptOut menu option.
 */
interface OptOutView : PresenterView<NielsenOptoutView> {
    /**
     * Show a string of text rather than a webpage.
     */
    fun showText(text: String)

    /**
     * Load a URL to be shown
     */
    fun loadUrl2(url: String?)

    /**
     * A default implementation for this class.
     */
    object OptOutViewDefaults {
        // Does nothing; both the view and the status are ignored.
        fun handleStatus(view: OptOutView, status: String?) {
        }

        // Does nothing, so a view that delegates here shows no text.
        fun showText(view: OptOutView, text: String) {
        }
    }
}
