/*
 * Actions the opt-out presenter exposes: text, closing, analytics id.
 */
package app.ui.menu.nielsen.optout.presenter

interface NielsenOptoutView {
    fun showText(text: String)
    fun close()
    fun showAnalyticsId()
}
