/*
 * Presenter that, on attach, shows the tracker-events setting with its stored state when config
 * enables preferences and lists that setting. It also saves toggles reported by the view into
 * UserSettingsPrefs.
 */
package app.ui.userpreferences.presenter

import android.content.Context
import app.config.getUserPreferencesConfig
import app.prefs.AppPrefs.UserSettingsPrefs
import app.ui.mvp.base.BasePresenter
import app.ui.userpreferences.view.UserPreferencesViewApi

class UserPreferencesPresenterImpl(context: Context) : BasePresenter<UserPreferencesViewApi, UserPreferencesPresenter>(context), UserPreferencesPresenter {

    val preferences = UserSettingsPrefs(context)

    private fun refreshTrackerView() {
        // The tracker section is revealed only if config marks it available; otherwise the view is
        // left as inflated.
        with(getUserPreferencesConfig().availablePreferences) {
            if (trackerEvents) {
                view?.showTrackerEvents(preferences.getTrackerEnabled())
            }
        }
    }

    private fun savePreferenceStatus(map: Map<String, Any>) {
        // Expects a Boolean under "status", as UserPreferencesLayout sends it; a missing or
        // non-Boolean value makes the cast throw.
        preferences.setTrackerEnabled(map["status"] as Boolean)
    }

    override fun updateProperty(property: PreferenceProperty, values: Map<String, Any>) {
        when(property) {
            is PreferenceProperty.TrackerEventsProperty -> {
                savePreferenceStatus(values)
            }
        }
    }

    override fun onViewAttached(view: UserPreferencesViewApi) {
        super.onViewAttached(view)

        // With preferences disabled in config nothing is pushed to the view, so its sections stay
        // as the layout defines them.
        if (getUserPreferencesConfig().enabled) {
            refreshTrackerView()
        }
    }

    sealed class PreferenceProperty {
        object TrackerEventsProperty : PreferenceProperty()
    }
}
