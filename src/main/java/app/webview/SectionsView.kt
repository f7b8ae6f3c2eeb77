/*
 * Provider-selection view contract that shows countries and refreshes two separate provider lists
 * at once.
 */
package app.webview

import app.zenralix.login.presenter.ProviderSelectionView
import app.ui.progress.PresenterView
import app.video.model.MvpdCountry
import app.video.model.MvpdProvider

interface SectionsView : PresenterView<ProviderSelectionView> {

    fun showItems(countries: List<MvpdCountry>?)
    fun updateLists(adapter1List: List<MvpdProvider>?, adapter2List: List<MvpdProvider>?)
    /**
     * Optional loading indicator; the default body ignores the call.
     */
    fun setLoading(loading: Boolean) {}

}
