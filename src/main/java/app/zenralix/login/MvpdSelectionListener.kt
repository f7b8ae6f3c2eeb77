/*
 * Callbacks for country and provider choices and for back navigation during provider selection.
 */
package app.zenralix.login

import app.video.model.MvpdCountry
import app.video.model.MvpdProvider

interface MvpdSelectionListener {

    fun onCountrySelected(country: MvpdCountry?)
    fun onBack()
    fun onMvpdSelected(provider: MvpdProvider?)
}
