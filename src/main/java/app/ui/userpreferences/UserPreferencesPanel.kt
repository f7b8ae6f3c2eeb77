/*
 * Screen view that hosts the user preferences layout and takes orientation handling from its
 * context whenever that context is an OrientationDelegate.
 */
package app.ui.userpreferences

import android.content.Context
import app.ui.orientation.OrientationDelegate
import app.ui.orientation.OrientationRequester
import app.ui.userpreferences.view.UserPreferencesLayout
import com.wealthfront.magellan.BaseScreenView
import tv.floatleft.flicore.ui.menu.userpreferences.UserPreferencesScreen

class UserPreferencesPanel(ctx: Context) : BaseScreenView<UserPreferencesScreen>(ctx), OrientationRequester {

    /**
     * Null when the context is not an OrientationDelegate; computed once on first access, without
     * synchronization.
     */
    override val orientationRequestDelegate: OrientationDelegate? by lazy(LazyThreadSafetyMode.NONE) { ctx as? OrientationDelegate }

    internal val userPreferencesView = UserPreferencesLayout(ctx)

    init {
        updateForContext(context)
        addView(userPreferencesView)
    }
}
