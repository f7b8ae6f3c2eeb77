/*
 * View contract, bound to a ProviderSelectionView, that shows a nullable list of provider
 * countries.
 */
package app.webview

import app.zenralix.login.presenter.ProviderSelectionView
import app.ui.progress.PresenterView
import app.video.model.MvpdCountry

interface ItemsView : PresenterView<ProviderSelectionView> {

    fun showItems(countries: List<MvpdCountry>?)

}
