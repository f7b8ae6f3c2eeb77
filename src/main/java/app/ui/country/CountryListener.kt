/*
 * Callback that receives the country name picked in the guide's spinner.
 */
package app.ui.country

interface CountryListener {

    fun onCountrySelected(countryName: String): Unit
}
