package app.tve.signin.presenter

import android.os.Handler
import android.view.ViewGroup
import app.R
import app.analytics.FliAnalytics
import ads.tracking.AccessLevel
import q.a.b.auth.ProviderState
import q.a.b.auth.UserCredentials
import app.client.core.common.extensions.showMessage
import app.client.core.config.itemsConfig
import app.account.view.AccountView
import app.account.view.SignInView2
import app.ui.base.BaseActivity
import app.client.core.ui.base.dialogs.showErrorDialog
import app.ui.mvp.base.BasePresenter
import app.ui.createaccount.CreateAccountScreen
import app.auth2.AuthHelper
import app.zenralix.login.MvpdSelectionPresenter
import app.webview.ContentWebView
import app.client.core.ui.overlay.dialog.builder.createDialog
import app.video.model.CatalogSource
import app.video.model.MvpdProvider
import java.util.Deque
import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import support.analytics.tracking.events.trackPageView
import support.navigation.core.HistoryRewriter
import support.navigation.core.Screen
import support.navigation.core.host.NavigatorHolder
import tv.floatleft.flicore.ui.account.AccountScreen
import tv.floatleft.flicore.ui.home.HomeScreen
import tv.floatleft.flicore.ui.iap.paywall.PaywallScreen
import tv.floatleft.flicore.ui.iap.purchase.google.PurchaseGooglePlaySubscriptionsScreen
import tv.floatleft.flicore.ui.iap.signin.SignInScreen
import tv.floatleft.flicore.ui.menu.options.OptionsScreen

class SignInPresenter(
        private val activity: BaseActivity?,
        private val mvpdRepository: CatalogSource?
) : BasePresenter<SignInView2, SignInContract>(activity), SignInContract {

    override var selectedMvpd: MvpdProvider? = null
    var accountScreen: AccountScreen? = null
    override var userName: String = ""
    override var signedIn: Boolean? = false
    override var signInResult: Boolean? = false
    private var mvpdList: List<MvpdProvider>? = emptyList()
    private val uiHandler = Handler()
    private val delayHandler = Handler()
    /**
     * The web view is built only when a logout URL is first loaded.
     */
    private val viewModelLazy: ContentWebView by lazy {
        ContentWebView(activity)
    }

    override fun onViewAttached(view: SignInView2) {
        super.onViewAttached(view)

        // A null signedIn skips this block, leaving the view untouched. When signed out, the
        // sign-in layout is always shown, but the signed-out state is shown only if signInResult
        // is not true.
        signedIn?.apply {
            if (this) {
                view.showSignedIn(userName)
                subscribeMvpds()
            } else {
                if (signInResult != true){
                    view.showSignedOut()
                }
                view.showSignInLayout()
            }
        }


    }

    /**
     * Pending work on both handlers is dropped before the view goes away.
     */
    override fun onViewDetached() {
        cancelPendingCallbacks()
        super.onViewDetached()
    }

    private fun subscribeMvpds() {
        if (mvpdRepository != null) {
            // If this returns null, nothing subscribes and no logo is loaded. The logo loads only
            // on completion, using the last list from onNext. An error is only printed, and the
            // logo stays unloaded.
            mvpdRepository.loadMvpdProviders()
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribeOn(Schedulers.io())
                    ?.subscribe(object : Observer<List<MvpdProvider>> {
                        override fun onCompleted() {
                            view?.loadAuthAppLogo(mvpdList, selectedMvpd)
                        }

                        override fun onError(e: Throwable?) {
                            e?.printStackTrace()
                        }

                        override fun onNext(mvpdList: List<MvpdProvider>?) {
                            // The parameter shadows the field, so the field needs the qualified
                            // name.
                            this@SignInPresenter.mvpdList = mvpdList
                        }
                    })
        }
    }

    private fun cancelPendingCallbacks() {
        uiHandler.removeCallbacksAndMessages(null)
        delayHandler.removeCallbacksAndMessages(null)
    }

    private fun trackSignInPage() {
        FliAnalytics.trackPageView("/Sign In", "Sign In")
    }

    override fun showSignInScreen(isDialog: Boolean) {
        // As a dialog, the sign-in screen replaces the current one, so going back skips it.
        // Otherwise it is pushed on top.
        if (isDialog) {
            accountScreen?.navigator?.replace(SignInScreen())
        } else {
            accountScreen?.navigator?.goTo( SignInScreen())
        }

    }

    override fun showSubscribeScreen(userCredential: UserCredentials?) {
        accountScreen?.navigator?.goTo(PurchaseGooglePlaySubscriptionsScreen())
    }

    override fun showMvpdList() {
        trackSignInPage()
        FliAnalytics.trackPageView("", "Show MVPD List")
        accountScreen?.navigator?.goTo(MvpdSelectionPresenter())
    }

    override fun signOut() {
        cancelPendingCallbacks()
        val m = NavigatorHolder.current()
        m.goBackTo(m.currentScreen())

    }

    override fun signInWithCredentials(userCredential: UserCredentials) {
        trackSignInPage()
        activity?.showProgress()
        // Progress is hidden before any branch runs. A throwable takes precedence over the result.
        // A null isSignedIn does nothing more, and false shows the generic error dialog.
        activity?.signIn(userCredential) { throwable, isSignedIn ->
            activity?.hideProgress()
            if (throwable != null) {
                accountScreen?.let {
                    it.showErrorDialog(throwable.message ?: "")
                }
            } else if (isSignedIn != null) {
                if (isSignedIn) {
                    // The access level is set before listeners are told it changed.
                    FliAnalytics.trackingAdapter.setAccessLevel(AccessLevel.AUTHENTICATED)
                    FliAnalytics.trackingAdapter.onAccessLevelChanged()
                    userName = userCredential.userName
                    FliAnalytics.trackPageView("/Sign In Success", "Sign In")
                    // A null fromScreen, or any value other than these three, leaves navigation
                    // unchanged.
                    accountScreen?.fromScreen?.let {
                        val navigator = accountScreen?.navigator
                        when (it) {
                            "signIn" -> {
                                navigator?.replace(OptionsScreen())
                            }
                            "paywall" -> {
                                AuthHelper.navigateAfterLogin(activity, accountScreen?.navigator)
                            }
                            "" -> {
                                if (navigator?.currentScreen() is SignInScreen) {
                                    // This matches the back stack's text form, so it holds only
                                    // when SignInScreen is the sole entry. Then the stack is reset
                                    // to just HomeScreen.
                                    if (navigator.backStackDescription() == "[SignInScreen]") {
                                        (accountScreen?.view as AccountView?)?.showMessage(activity!!.resources.getString(R.string.login_successful))
                                        navigator.rewriteHistory(HomeNavigation)
                                    } else {
                                        navigator.goBackTo(navigator.currentScreen())
                                    }
                                } else {
                                    navigator?.goBackTo(navigator.currentScreen())
                                }
                            }
                        }
                    }
                } else {
                    accountScreen?.let {
                        it.showErrorDialog()
                    }
                }
            }
        }
    }

    override fun showProviderHelp() {
        accountScreen?.navigator?.goTo(CreateAccountScreen())
    }

    override fun showSignOutConfirm(message: String) {
        FliAnalytics.trackPageView("/Confirm Sign Out", "Confirm Sign Out")
        activity?.createDialog(R.layout.sign_out_dialog)
                ?.setTitle(activity.resources.getString(R.string.sign_out))
                ?.setMessage(message)
                ?.setPositiveText(activity.resources.getString(R.string.confirm))
                ?.setNegativeText(activity.resources.getString(R.string.cancel))
                ?.setOnConfirm(SignOutConfirmAction())?.let {
                    activity.showDialog(it)
                }
    }

    override fun showPaywall() {
        accountScreen?.navigator?.goTo(PaywallScreen())
    }

    // Replaces the whole back stack with the home screen.
    private object HomeNavigation : HistoryRewriter {
        override fun rewrite(navigationStack: Deque<Screen<ViewGroup>>) {
            navigationStack.clear()
            navigationStack.add(HomeScreen())
        }
    }

    private inner class SignOutConfirmAction : () -> Unit {
        override fun invoke() {
            // When auth is enabled but optional, the user is navigated away. Otherwise the sign-in
            // layout is shown in place. The provider sign-out runs in both cases.
            if (itemsConfig.isAuthEnabled() && !itemsConfig.isAuthRequired()) {
                signOut()
            } else {
                view?.showSignInLayout()
            }
            activity?.signOut { throwable, outText ->
                ProviderState.provider = null
                userName = ""
                signedIn = false
                if (itemsConfig.isLogoutUrlEnabled()) {
                    outText?.let {
                        // The load is posted to the UI thread because the callback's thread is not
                        // fixed here.
                        activity.runOnUiThread { viewModelLazy.loadUrl(it) }
                    }

                }

            }
        }
    }
}
