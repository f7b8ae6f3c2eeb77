/*
 * Picks where to go after sign-in by scanning navigator history for sign-in flow screens, matched
 * by simple class name. A first rewrite only reads the deque, noting the last sign-in screen and
 * whether a non-sign-in screen follows it. A second navigation then resets to the root screen or
 * goes back before that screen, and the decision is logged.
 */
package app.auth2

import android.view.ViewGroup
import app.logging.logMessage
import app.zenralix.login.MvpdSelectionPresenter
import app.ui.base.BaseActivity
import app.ui.createaccount.CreateAccountScreen
import com.wealthfront.magellan.HistoryRewriter
import com.wealthfront.magellan.Navigator
import com.wealthfront.magellan.Screen
import java.util.Deque
import tv.floatleft.flicore.ui.account.AccountScreen
import tv.floatleft.flicore.ui.iap.paywall.PaywallScreen
import tv.floatleft.flicore.ui.iap.purchase.amazon.PurchaseAmazonStoreSubscriptionsScreen
import tv.floatleft.flicore.ui.iap.purchase.google.PurchaseGooglePlaySubscriptionsScreen
import tv.floatleft.flicore.ui.iap.signin.SignInScreen
import tv.floatleft.flicore.ui.mvpd.MvpdLoginScreen

object AuthHelper {

    private val TAG = "AuthHelper"

    // Simple names of the screens that belong to the sign-in flow
    private val AUTH_SCREENS: ArrayList<String?> = arrayListOf(
            AccountScreen::class.simpleName,
            SignInScreen::class.simpleName,
            PaywallScreen::class.simpleName,
            CreateAccountScreen::class.simpleName,
            MvpdLoginScreen::class.simpleName,
            MvpdSelectionPresenter::class.simpleName,
            PurchaseAmazonStoreSubscriptionsScreen::class.simpleName,
            PurchaseGooglePlaySubscriptionsScreen::class.simpleName
    )

    fun getTag () = TAG


    fun navigateAfterLogin(activity: BaseActivity, navigator: Navigator?) {
        var isRootScreen = true
        var lastAuthScreenInBackStack: Screen<*>? = null
        var navStack = "Nav backStack: ${navigator?.getBackStackDescription()}\nReverse backStack: "

        navigator!!.navigate(object : HistoryRewriter {
            override fun rewriteHistory(history: Deque<Screen<*>>) {
                for (screen in history) {
                    // Matching is by simple class name only, so a class with the same simple name
                    // in another package also counts as a sign-in screen.
                    if (AUTH_SCREENS.contains(screen::class.simpleName)) {
                        navStack += "${screen::class.simpleName} ✅ > "
                        lastAuthScreenInBackStack = screen
                    } else if (lastAuthScreenInBackStack != null) {
                        navStack += "${screen::class.simpleName} ❌"
                        isRootScreen = false
                        break
                    }
                }
            }
        })

        // These flags are read after navigate returns, so they rely on rewriteHistory having run
        // inside that call.
        val isBeforeAuthScreen = lastAuthScreenInBackStack != null && !isRootScreen
        val isCurrentScreenAuth = lastAuthScreenInBackStack == null

        navStack += "\nLast Auth Screen: [${lastAuthScreenInBackStack?.javaClass?.simpleName}] - Current Screen [${navigator.currentScreen()::class.simpleName}]"
        navStack += "\nBackStack: RootScreen: $isRootScreen | BeforeAuthScreen: $isBeforeAuthScreen | CurrentScreen: $isCurrentScreenAuth"
        logMessage(navStack, TAG)

        // Failures of this final navigation are logged and not rethrown.
        try {
            when {
                // Taken when no sign-in screen was found or the sign-in screens run to the end of
                // the history, e.g. SignIn, Account; history is then just the activity's root
                // screen.
                isRootScreen -> navigator.navigate(object : HistoryRewriter {
                    override fun rewriteHistory(history: Deque<Screen<*>>) {
                        history.clear()
                        history.add(activity.rootScreen)
                    }
                })

                // Goes back past the last sign-in screen found, the one directly followed in the
                // scan by a non-sign-in screen.
                isBeforeAuthScreen -> navigator.goBackBefore(lastAuthScreenInBackStack)

                isCurrentScreenAuth -> navigator.replace(navigator.currentScreen())
            }
        } catch (e: Exception) {
            logMessage("Error on backStack after login navigator", TAG)
        }
    }

}
