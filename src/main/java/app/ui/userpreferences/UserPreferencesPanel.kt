package app.ui.userpreferences

import android.content.Context
import app.ads.util.lazy.lazyDelegate
import app.ui.orientation.OrientationDelegate
import app.ui.orientation.OrientationRequester
import app.ui.userpreferences.view.UserPreferencesLayout
import f.l.a.c
import tv.floatleft.flicore.ui.menu.userpreferences.UserPreferencesScreen

/**
 * Panel screen that hosts a single UserPreferencesLayout built from the same context.
 */
class UserPreferencesPanel(ctx: Context) : c<UserPreferencesScreen>(ctx), OrientationRequester {

    /**
     * Resolved on first use; stays null when the context is not an OrientationDelegate.
     */
    override val orientationRequestDelegate: OrientationDelegate? by lazyDelegate { ctx as? OrientationDelegate }

    internal val userPreferencesView = UserPreferencesLayout(ctx)

    init {
        updateForContext(context)
        addView(userPreferencesView)
    }
}
