/*
 * View contract the preferences presenter drives to reveal the tracker-events control with its
 * current state.
 */
package app.ui.userpreferences.view

import app.ui.progress.PresenterView
import app.ui.userpreferences.presenter.UserPreferencesPresenter

interface UserPreferencesViewApi: PresenterView<UserPreferencesPresenter> {
    fun showTrackerEvents(enabled: Boolean)
}
