/*
 * A Magellan screen that shows a user preferences panel; each time it is shown it sets the
 * activity title and attaches a presenter, created once from the screen's activity, to the panel's
 * inner preferences view.
 */
package tv.floatleft.flicore.ui.menu.userpreferences

import android.content.Context
import androidx.annotation.Keep
import com.wealthfront.magellan.Screen
import app.R
import app.ui.dialogs.baseActivity
import app.ui.userpreferences.UserPreferencesPanel
import app.ui.userpreferences.presenter.UserPreferencesPresenterImpl

@Keep
class UserPreferencesScreen : Screen<UserPreferencesPanel>() {
    /**
     * Lazy, so the presenter is built on the first onShow, after super.onShow, and the same
     * instance is reused when the screen is shown again.
     */
    private val userPreferencesPresenter by lazy { UserPreferencesPresenterImpl(activity) }

    override fun onShow(context: Context?) {
        super.onShow(context)
        baseActivity?.setTitle(activity.resources.getString(R.string.user_preferences_title))

        userPreferencesPresenter.attachView(view.userPreferencesView)
    }

    /**
     * Throws a NullPointerException if Magellan passes a null context.
     */
    override fun createView(context: Context?): UserPreferencesPanel = UserPreferencesPanel(context!!)
}
