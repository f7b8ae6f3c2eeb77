/*
 * Drives the sign-in flow: it chooses what an attached view shows, moves the account screen's
 * navigator between provider selection, sign-in, paywall and purchase screens, and runs credential
 * sign-in and confirmed sign-out through the hosting activity. When attached in the signed-in
 * state, it loads the provider catalogue on an IO thread and, once that completes, asks the view
 * to draw the provider logo. Detaching cancels that load and any queued handler callbacks. Most
 * navigation goes through accountScreen, so nothing happens until accountScreen is assigned.
 */
package app.tve.signin.presenter

import android.os.Handler
import android.view.ViewGroup
import app.R
import app.analytics.FliAnalytics
import ads.tracking.trackScreenView
import ads.tracking.AccessLevel
import q.a.b.auth.ProviderState
import q.a.b.auth.UserCredentials
import app.ads.util.toast as showMessage
import app.config.itemsConfig
import app.account.view.AccountView
import app.account.view.SignInView2
import app.ui.base.BaseActivity
import app.ui.dialogs.showAuthError as showErrorDialog
import app.ui.mvp.base.BasePresenter
import app.ui.createaccount.CreateAccountScreen
import app.auth2.AuthHelper
import app.zenralix.login.MvpdSelectionPresenter
import app.webview.ContentWebView
import app.ui.overlay.createDialog
import app.video.model.CatalogSource
import app.video.model.MvpdProvider
import java.util.Deque
import rx.Observer
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import com.wealthfront.magellan.HistoryRewriter
import com.wealthfront.magellan.Screen
import com.wealthfront.magellan.support.SingleActivity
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
    /**
     * If signedIn is null, onViewAttached changes nothing on the view.
     */
    override var signedIn: Boolean? = false
    override var signInResult: Boolean? = false
    /**
     * Starts as an empty list, so loadAuthAppLogo still gets a list when onCompleted arrives
     * without any onNext.
     */
    private var mvpdList: List<MvpdProvider>? = emptyList()
    /**
     * Both handlers bind to the looper of the constructing thread; cancelPendingCallbacks clears
     * both.
     */
    private val uiHandler = Handler()
    private val delayHandler = Handler()
    private var mvpdSubscription: Subscription? = null
    /**
     * Built only on first use, when a logout URL has to be loaded after sign-out.
     */
    private val viewModelLazy: ContentWebView by lazy {
        ContentWebView(activity)
    }

    override fun onViewAttached(view: SignInView2) {
        super.onViewAttached(view)

        // Signed in: show the account and fetch providers for the logo. Signed out: always show
        // the sign-in layout, but call showSignedOut only when signInResult is not true.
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

    override fun onViewDetached() {
        cancelPendingCallbacks()
        // Releasing the subscription here stops onNext and onCompleted from running after the view
        // is gone.
        mvpdSubscription?.unsubscribe()
        mvpdSubscription = null
        super.onViewDetached()
    }

    private fun subscribeMvpds() {
        if (mvpdRepository != null) {
            // providers() is subscribed on the IO scheduler, and results are delivered on the main
            // thread, so the callbacks below may touch views.
            mvpdSubscription = mvpdRepository.providers()
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribeOn(Schedulers.io())
                    ?.subscribe(object : Observer<List<MvpdProvider>> {
                        override fun onCompleted() {
                            // Passes the last list from onNext together with the current
                            // selection; if no list arrived, the initial empty list is passed.
                            view?.loadAuthAppLogo(mvpdList, selectedMvpd)
                        }

                        override fun onError(e: Throwable?) {
                            // Errors are only printed, so the logo is never loaded on failure.
                            e?.printStackTrace()
                        }

                        override fun onNext(mvpdList: List<MvpdProvider>?) {
                            this@SignInPresenter.mvpdList = mvpdList
                        }
                    })
        }
    }

    private fun cancelPendingCallbacks() {
        // A null token removes every pending callback and message on each handler.
        uiHandler.removeCallbacksAndMessages(null)
        delayHandler.removeCallbacksAndMessages(null)
    }

    private fun trackSignInPage() {
        FliAnalytics.trackScreenView("/Sign In", "Sign In")
    }

    override fun showSignInScreen(isDialog: Boolean) {
        // A dialog-style request replaces the current screen, so Back skips it; otherwise the
        // sign-in screen is pushed on top.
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
        FliAnalytics.trackScreenView("", "Show MVPD List")
        accountScreen?.navigator?.goTo(MvpdSelectionPresenter())
    }

    override fun signOut() {
        cancelPendingCallbacks()
        // Uses the single-activity navigator instead of accountScreen's, and pops back past the
        // current screen.
        val m = SingleActivity.getNavigator()
        m.goBackBefore(m.currentScreen())

    }

    override fun signInWithCredentials(userCredential: UserCredentials) {
        trackSignInPage()
        // The loading indicator is hidden as the first step of the callback, so it clears on every
        // outcome.
        activity?.showLoading()
        activity?.authenticate(userCredential) { throwable, isSignedIn ->
            activity?.hideLoading()
            // An error shows a dialog with its message, or an empty one if there is none.
            // isSignedIn false shows the default error dialog. A null isSignedIn with no error
            // does nothing.
            if (throwable != null) {
                accountScreen?.let {
                    it.showErrorDialog(throwable.message ?: "")
                }
            } else if (isSignedIn != null) {
                if (isSignedIn) {
                    FliAnalytics.trackingAdapter.updateState(AccessLevel.AUTHENTICATED)
                    FliAnalytics.trackingAdapter.flush()
                    userName = userCredential.userName
                    FliAnalytics.trackScreenView("/Sign In Success", "Sign In")
                    // fromScreen picks where to land: "signIn" swaps in the options screen,
                    // "paywall" defers to AuthHelper, and the empty string goes back. Any other
                    // value, or null, leaves navigation unchanged.
                    accountScreen?.fromScreen?.also {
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
                                    // When the sign-in screen is the only entry, there is nothing
                                    // to go back to, so success is announced and the history is
                                    // rewritten to the home screen alone.
                                    if (navigator.backStackDescription == "[SignInScreen]") {
                                        (accountScreen?.view as AccountView?)?.showMessage(activity!!.resources.getString(R.string.login_successful))
                                        navigator.navigate(HomeNavigation)
                                    } else {
                                        navigator.goBackBefore(navigator.currentScreen())
                                    }
                                } else {
                                    navigator?.goBackBefore(navigator.currentScreen())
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
        FliAnalytics.trackScreenView("/Confirm Sign Out", "Confirm Sign Out")
        // Each builder step is null-safe, so if createDialog returns null no dialog is shown; the
        // positive button runs SignOutConfirmAction.
        createDialog(activity, R.layout.sign_out_dialog)
                ?.withTitle(activity?.resources?.getString(R.string.sign_out))
                ?.withMessage(message)
                ?.withPositiveButtonText(activity?.resources?.getString(R.string.confirm))
                ?.withNegativeButtonText(activity?.resources?.getString(R.string.cancel))
                ?.withPositiveButtonAction(SignOutConfirmAction())?.let {
                    activity?.showDialog(it)
                }
    }

    override fun showPaywall() {
        accountScreen?.navigator?.goTo(PaywallScreen())
    }

    // Replaces the whole back stack with the home screen.
    private object HomeNavigation : HistoryRewriter {
        override fun rewriteHistory(navigationStack: Deque<Screen<*>>) {
            navigationStack.clear()
            navigationStack.add(HomeScreen())
        }
    }

    /**
     * Runs when the user confirms sign-out in the dialog.
     */
    private inner class SignOutConfirmAction : () -> Unit {
        override fun invoke() {
            // With items enabled and login not required, the user is sent back; otherwise the view
            // stays and switches to the sign-in layout.
            if (itemsConfig.enabled && !itemsConfig.isLoginRequired()) {
                signOut()
            } else {
                view?.showSignInLayout()
            }
            // Local session state is cleared only inside this callback, and whatever the throwable
            // is; a returned logout URL is loaded in the web view on the UI thread only when that
            // feature is enabled.
            activity?.startDeviceActivation { throwable, outText ->
                ProviderState.provider = null
                userName = ""
                signedIn = false
                if (itemsConfig.isLogoutUrlEnabled()) {
                    outText?.let {
                        activity.runOnUiThread { viewModelLazy.loadUrl(it) }
                    }

                }

            }
        }
    }
}
