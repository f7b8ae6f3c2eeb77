/*
 * Drives provider selection by loading provider and country lists from CatalogSource and pushing
 * them to the attached SectionsView. Both loads do their work on the io scheduler and deliver on
 * the main thread. Each keeps only the last list emitted and hands it to the view on completion.
 * Errors are printed and leave the view unchanged. selectCountry asks the activity's authService
 * for that country's providers. A null loginService or authService means nothing is requested.
 */
package app.zenralix.login.presenter

import app.ui.base.BaseActivity
import app.ui.mvp.base.BasePresenter
import app.video.model.CatalogSource
import app.video.model.MvpdCountry
import app.video.model.MvpdProvider
import app.webview.SectionsView
import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class ProviderSelectionPresenter(private val activity: BaseActivity, private val loginService: CatalogSource?): BasePresenter<SectionsView, ProviderSelectionView>(activity), ProviderSelectionView {

    override fun showProviders(providers: List<MvpdProvider>?) {
        var mpvdProviders = listOf<MvpdProvider>()
        loginService?.providers()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeOn(Schedulers.io())
            ?.subscribe(object : Observer<List<MvpdProvider>> {
                override fun onNext(providersReceived: List<MvpdProvider>) {
                    mpvdProviders = providersReceived
                }

                override fun onCompleted() {
                    // The fetched list goes first and the caller's list second; if nothing was
                    // emitted before completion, the first argument is an empty list.
                    view?.updateLists(mpvdProviders, providers)
                }

                override fun onError(e: Throwable?) {
                    e?.printStackTrace()
                }
            })
    }

    override fun showCountries() {
        var countries = listOf<MvpdCountry>()
        loginService?.countries()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeOn(Schedulers.io())
            ?.subscribe(object : Observer<List<MvpdCountry>> {
                override fun onNext(countriesReceived: List<MvpdCountry>) {
                    countries = countriesReceived
                }

                override fun onCompleted() {
                    view?.showItems(countries)
                }

                override fun onError(e: Throwable?) {
                    e?.printStackTrace()
                }
            })
    }

    override fun selectCountry(country: MvpdCountry) {
        activity.authService?.fetchProviders(country) { _, providers ->
            updateProviders(providers)
        }
    }

    private fun updateProviders(providers: List<MvpdProvider>?) {
        if (providers != null) {
            // The same fetched list fills both arguments; a null result leaves the view as it is.
            view?.updateLists(providers, providers)
        }
    }
}
