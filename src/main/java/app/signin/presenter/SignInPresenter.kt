/*
 * Signs a user in through the hosting activity, showing a loading indicator while authentication
 * runs. On success it updates analytics to the authenticated state, stores the username and
 * rewrites navigation according to the sign-in screen's fromScreen value: empty, "signIn" or
 * "paywall", with any other value leaving navigation unchanged. An authentication error is shown
 * with its message, and a false result shows a generic error.
 */
package app.signin.presenter

import android.view.ViewGroup
import app.ads.util.toast
import app.analytics.FliAnalytics
import ads.tracking.trackScreenView
import ads.tracking.AccessLevel
import q.a.b.auth.UserCredentials
import app.R
import app.signin.SignInScreenView
import app.signin.SignInViewContract
import app.ui.base.BaseActivity
import app.ui.dialogs.showAuthError as showError
import app.ui.mvp.base.BasePresenter
import com.wealthfront.magellan.HistoryRewriter
import com.wealthfront.magellan.NavigationType
import com.wealthfront.magellan.Screen
import tv.floatleft.flicore.ui.home.HomeScreen
import tv.floatleft.flicore.ui.iap.signin.SignInScreen
import tv.floatleft.flicore.ui.menu.options.OptionsScreen
import java.util.Deque

internal class SignInPresenter(private val activity: BaseActivity?) : BasePresenter<SignInViewContract, SignInContract>(activity), SignInContract {
  /**
   * While null, errors and navigation after authentication are silently skipped.
   */
  var signInScreen: SignInScreen? = null

  override var username: String = ""

  override fun signIn(credentials: UserCredentials) {
    activity?.showLoading()
    activity?.authenticate(credentials) { e, success ->
      activity?.hideLoading()

      // An error wins over any success value; a null message is reported as an empty string.
      if (e != null) {
        signInScreen?.showError(e.message ?: "")
        return@authenticate
      }

      // success is nullable, so null with no error falls through both branches and only hides the
      // loading indicator.
      if (success != null && success) {
        FliAnalytics.trackingAdapter.updateState(AccessLevel.AUTHENTICATED)
        FliAnalytics.trackingAdapter.flush()
        username = credentials.userName
        FliAnalytics.trackScreenView("/Sign In Success", "Sign In")
        signInScreen?.let { screen ->
          screen.fromScreen?.let { fromScreen ->
            screen.navigator?.also { navigator ->
              // Number of screens in the back stack description ("A>B>C")
              var previousCount = 0
              val maxPreviousCount = 2
              navigator.getBackStackDescription()?.also {
                // For example "A>B>C" splits into 3 parts; with no description the count stays 0.
                previousCount = it.split(">").size
              }

              when (fromScreen) {
                "" -> {
                  if (navigator.currentScreen() is SignInScreen) {
                    // The sign-in screen is the only screen on the back stack
                    if (navigator.getBackStackDescription() == "[SignInScreen]") {
                      signInScreen?.view?.let {
                        it as SignInScreenView
                      }?.also {
                        // activity is non-null here, because this callback was only reached
                        // through activity?.authenticate.
                        it.toast(activity!!.resources.getString(R.string.login_successful))
                      }
                      // Leaves Home as the only screen on the stack.
                      navigator.navigate(object : HistoryRewriter {
                        override fun rewriteHistory(stack: Deque<Screen<*>>) {
                          stack.clear()
                          stack.add(HomeScreen())
                        }
                      })
                    } else {
                      // Pops sign-in and returns to the screen that was beneath it.
                      navigator.goBackBefore(navigator.currentScreen())
                    }
                  } else {
                    // Sign-in is not on top, so the stack is reset to Options alone.
                    navigator.navigate(object : HistoryRewriter {
                      override fun rewriteHistory(stack: Deque<Screen<*>>) {
                        stack.clear()
                        stack.add(OptionsScreen())
                      }
                    })
                  }
                }
                "signIn" -> {
                  // Swaps the current screen for Options without growing the stack.
                  navigator.replace(OptionsScreen())
                }
                "paywall" -> {
                  // For example "A>B>C" gives 3, which exceeds 2, so the stack unwinds to its root
                  // without animation; shorter stacks are reset to Home.
                  if (previousCount > maxPreviousCount) {
                    navigator.goBackToRoot(NavigationType.NO_ANIM)
                  } else {
                    navigator.navigate(object : HistoryRewriter {
                      override fun rewriteHistory(stack: Deque<Screen<*>>) {
                        stack.clear()
                        stack.add(HomeScreen())
                      }
                    })
                  }
                }
              }
            }
          }
        }
      } else if (success != null) {
        signInScreen?.showError()
      }
    }
  }
}
