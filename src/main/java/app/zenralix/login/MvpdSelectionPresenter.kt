package app.zenralix.login

import android.content.Context
import android.os.Handler
import app.R
import app.analytics.FliAnalytics
import q.a.b.auth.AuthService
import app.config.FLIConfig
import app.ui.base.BaseActivity
import app.ui.dialogs.baseActivity
import app.ui.dialogs.baseApplication
import app.ui.focus.router.wrap
import app.ui.overlay.buildTveNoProviderError
import app.ads.util.delay.DelayedRunner
import app.zenralix.login.presenter.ProviderSelectionPresenter
import app.video.model.CatalogSource
import app.video.model.MvpdCountry
import app.video.model.MvpdProvider
import app.video.model.MvpdProviderResult
import f.l.a.p
import tv.floatleft.flicore.ui.mvpd.MvpdLoginScreen
import java.util.Locale

class MvpdSelectionPresenter : p<MvpdListView>(), MvpdSelectionListener {

    /**
     * Both lazies are read on first use; mvpdView requires the activity to be a BaseActivity and
     * the session a CatalogSource, or the cast throws.
     */
    private val authenticatorLazy = lazy {
        baseApplication?.clientConfig
    }

    private val mvpdViewLazy = lazy {
        ProviderSelectionPresenter(activity as BaseActivity, baseApplication?.session as CatalogSource)
    }

    private val mvpdView: ProviderSelectionPresenter
        get() = mvpdViewLazy.value

    private val authenticator: AuthService?
        get() {
            return authenticatorLazy.value
        }

    override fun createView(context: Context?): MvpdListView {
        // context must be non-null here.
        return MvpdListView(context!!, this)
    }

    override fun onCountrySelected(country: MvpdCountry?) {
        // The session is updated even for a null country; the provider list is refreshed only for
        // a non-null one.
        baseApplication?.session?.setSession(country)
        country?.let { mvpdView.selectCountry(it) }
    }

    override fun onBack() {
        baseActivity?.showDialog((baseActivity as Context).buildTveNoProviderError())
    }

    override fun onMvpdSelected(mvpd: MvpdProvider?) {
        mvpdView.view?.setLoading(true)

        FliAnalytics.reportAdapter.mediaItem = MvpdProviderResult(mvpd)

        FliAnalytics.reportAdapter
                .setPath("Sign In/MVPD Selected | ${mvpd?.displayName}")
                .setTitle("MVPD Selected | ${mvpd?.displayName}")
                .track()

        if (FLIConfig.getModel().isMvpdEnabled) {
            navigator.wrap()
                    .u(MvpdLoginScreen(mvpd?.redirectUrl))
        }

        // Without a redirect URL, open the login screen for the stored provider after a delay
        if (mvpd?.redirectUrl == null) {
            // After 5000 ms the spinner is cleared and login opens with the redirect URL held in
            // navigationState.
            DelayedRunner.runDelayed(Handler(), 5000L) {
                mvpdView.view?.setLoading(false)
                navigator.wrap()
                        .u(MvpdLoginScreen(baseApplication?.navigationState?.redirectUrl))
            }
        }

        authenticator?.provider = mvpd
    }

    /**
     * Back is always consumed; logout and popping the screen happen only for an unauthenticated
     * user, not when the authenticator is null.
     */
    override fun handleBack(): Boolean {
        FliAnalytics.reportAdapter.mediaItem = null
        FliAnalytics.reportAdapter.setPath("").setTitle("Leave MVPD List").track()

        if(authenticator?.isAuthenticated == false) {
            authenticator?.logout()
            navigator.wrap().o()
        }

        return true
    }

    override fun onShow(context: Context?) {
        super.onShow(context)
        baseActivity?.setTitle(context?.resources?.getString(R.string.sign_in)?.toUpperCase(Locale.getDefault()))
        mvpdView.attachListView(view.listView)

        // navigationState is cleared on every show.
        baseApplication?.navigationState = null
        // With MVPD enabled, an unauthenticated user gets the country list and the provider fetch
        // below is skipped.
        if (FLIConfig.getModel().isMvpdEnabled && authenticator?.isAuthenticated == false) {
            authenticator?.fetchCountries { _, countries ->
                if (countries != null) {
                    view?.showCountries(countries)
                }
            }

            return
        }

        if(authenticator?.isAuthenticated == false) {
            // Both callbacks switch to the UI thread before touching views or navigating.
            authenticator?.fetchProviderList({ _, providers ->
                baseActivity?.runOnUiThread {
                    mvpdView.showProviders(providers)
                }
            }, { redirectUrl ->
                baseActivity?.runOnUiThread {
                    FliAnalytics.reportAdapter.mediaItem = null
                    navigator.wrap().u(MvpdLoginScreen(redirectUrl))
                }
            })
        }
    }
}
