/*
 * Contract through which the preferences view hands a changed setting and its values to a
 * presenter.
 */
package app.ui.userpreferences.presenter

import app.ui.userpreferences.presenter.UserPreferencesPresenterImpl.PreferenceProperty

interface UserPreferencesPresenter {
    fun updateProperty(property: PreferenceProperty, values: Map<String, Any>)
}
