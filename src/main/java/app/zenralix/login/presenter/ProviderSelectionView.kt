/*
 * Contract for provider selection: show providers, show countries, select a country.
 */
package app.zenralix.login.presenter

import app.video.model.MvpdCountry
import app.video.model.MvpdProvider

interface ProviderSelectionView {

    fun showProviders(providers: List<MvpdProvider>?)

    fun showCountries()

    fun selectCountry(country: MvpdCountry)

}
