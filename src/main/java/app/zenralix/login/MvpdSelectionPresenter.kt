/*
 * Sign-in screen for choosing an MVPD provider. On show it binds a ProviderSelectionPresenter to
 * the list view. Under TVE auth it then loads countries; otherwise it asks the auth service for
 * providers and a redirect URL. A chosen country is stored in the session and forwarded. A chosen
 * provider is tracked, set on the auth service and leads to MvpdLoginScreen, and back logs out
 * when not authenticated.
 */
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
import app.ui.overlay.buildTveNoProviderError
import app.zenralix.login.presenter.ProviderSelectionPresenter
import app.video.model.CatalogSource
import app.video.model.MvpdCountry
import app.video.model.MvpdProvider
import app.video.model.MvpdProviderResult
import com.wealthfront.magellan.Screen
import tv.floatleft.flicore.ui.mvpd.MvpdLoginScreen
import java.util.Locale

class MvpdSelectionPresenter : Screen<MvpdListView>(), MvpdSelectionListener {

    /**
     * Evaluated once on first use; a null result stays for the screen's lifetime.
     */
    private val authenticatorLazy = lazy {
        baseApplication?.clientConfig
    }

    /**
     * Built on first use; the casts throw if the activity is not a BaseActivity or the session is
     * null or not a CatalogSource.
     */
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
        // Requires a non-null context and registers this screen as the list's selection listener.
        return MvpdListView(context!!, this)
    }

    override fun onCountrySelected(country: MvpdCountry?) {
        baseApplication?.session?.setSession(country)
        // The session receives the country even when it is null, but only a non-null country
        // reaches the provider presenter.
        country?.let { mvpdView.selectCountry(it) }
    }

    override fun onBack() {
        baseActivity?.showDialog(buildTveNoProviderError(baseActivity as Context))
    }

    override fun onMvpdSelected(mvpd: MvpdProvider?) {
        mvpdView.view?.setLoading(true)

        // The media item is set before tracking so that the event carries the chosen provider.
        FliAnalytics.reportAdapter.mediaItem = MvpdProviderResult(mvpd)

        FliAnalytics.reportAdapter
                .setPath("Sign In/MVPD Selected | ${mvpd?.displayName}")
                .setTitle("MVPD Selected | ${mvpd?.displayName}")
                .track()

        authenticator?.setProvider(mvpd)

        // Navigates at once with the provider's own URL only when TVE auth is on and that URL
        // exists.
        if (FLIConfig.getConfig().auth.tve && mvpd?.redirectUrl != null) {
            navigator
                    .goTo(MvpdLoginScreen(mvpd?.redirectUrl))
        }

        // Without a redirect URL, open the login screen for the stored provider after a delay
        if (mvpd?.redirectUrl == null) {
            // Handler() uses the calling thread's looper. After 5000 ms it clears loading and
            // opens login with whatever URL navigationState holds at that moment.
            Handler().postDelayed({
                mvpdView.view?.setLoading(false)
                navigator
                        .goTo(MvpdLoginScreen(baseApplication?.navigationState?.redirectUrl))
            }, 5000L)
        }
    }

    override fun handleBack(): Boolean {
        FliAnalytics.reportAdapter.mediaItem = null
        FliAnalytics.reportAdapter.setPath("").setTitle("Leave MVPD List").track()

        // Only an explicit false logs out and leaves. An authenticated user or a null
        // authenticator keeps the screen.
        if(authenticator?.isAuthenticated == false) {
            authenticator?.logout()
            navigator.goBack()
        }

        // Returns true in every case, so the back press counts as handled whether or not goBack
        // ran.
        return true
    }

    override fun onShow(context: Context?) {
        super.onShow(context)
        baseActivity?.setTitle(context?.resources?.getString(R.string.sign_in)?.toUpperCase(Locale.getDefault()))
        // Relies on createView having run before onShow so that view and its inner list exist.
        mvpdView.attachView(view.listView)

        // Drops any redirect URL left from an earlier attempt before a new selection starts.
        baseApplication?.navigationState = null
        if (FLIConfig.getConfig().auth.tve && authenticator?.isAuthenticated == false) {
            authenticator?.fetchCountries { _, countries ->
                if (countries != null) {
                    view?.showCountries(countries)
                }
            }

            // Returns early so the TVE flow never also requests providers below.
            return
        }

        if(authenticator?.isAuthenticated == false) {
            authenticator?.selectProvider({ _, providers ->
                baseActivity?.runOnUiThread {
                    mvpdView.showProviders(providers)
                }
            }, { redirectUrl ->
                baseActivity?.runOnUiThread {
                    FliAnalytics.reportAdapter.mediaItem = null
                    navigator.goTo(MvpdLoginScreen(redirectUrl))
                }
            })
        }
    }
}
