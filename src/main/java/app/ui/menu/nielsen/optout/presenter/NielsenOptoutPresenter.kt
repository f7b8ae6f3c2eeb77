/*
 * When an OptOutView attaches, shows the tracker's session id and then the opt-out text from
 * appInfo.analyticsOptOut; close forwards to the screen given to the secondary constructor.
 */
package app.ui.menu.nielsen.optout.presenter

import android.content.Context
import app.analytics.PlayerTracker
import app.config.appInfo
import app.nielsen.optout.OptOutView
import app.ui.mvp.base.BasePresenter
import tv.floatleft.flicore.ui.menu.nielsen.optout.NielsenOptoutScreen

class NielsenOptoutPresenter(
        context: Context?,
        private val settings: PlayerTracker?)
    : BasePresenter<OptOutView, NielsenOptoutView>(context), NielsenOptoutView {

    constructor(context: Context?,
                settings: PlayerTracker?,
                screen: NielsenOptoutScreen) : this(context, settings) {
        this.screen = screen
    }

    /**
     * Stays null with the two-argument constructor, so close then does nothing.
     */
    var screen: NielsenOptoutScreen? = null

    private fun buildOptOutText(): String {
        return appInfo.analyticsOptOut
    }

    override fun onViewAttached(view: OptOutView) {
        super.onViewAttached(view)
        showAnalyticsId()
        showText(buildOptOutText())
    }

    override fun showText(text: String) {
        view?.showText(text)
    }

    override fun close() {
        screen?.close()
    }

    override fun showAnalyticsId() {
        val url = settings?.sessionId
        // A null tracker or a null or blank id skips loading entirely.
        if (!url.isNullOrBlank()) {
            view?.loadUrl2(url)
        }
    }
}
