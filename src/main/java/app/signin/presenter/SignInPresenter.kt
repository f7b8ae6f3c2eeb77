package app.signin.presenter

import android.view.ViewGroup
import app.ads.util.ViewInflater
import app.analytics.AppAnalytics
import ads.tracking.AccessLevel
import q.a.b.auth.UserCredentials
import app.R
import app.signin.SignInScreenView
import app.signin.SignInViewContract
import app.ui.base.BaseActivity
import app.ui.dialogs.showError
import app.ui.mvp.base.BasePresenter
import f.l.a.j_2
import f.l.a.l_2
import f.l.a.p
import tv.floatleft.flicore.ui.home.HomeScreen
import tv.floatleft.flicore.ui.iap.signin.SignInScreen
import tv.floatleft.flicore.ui.menu.options.OptionsScreen
import java.util.Deque

internal class SignInPresenter(private val activity: BaseActivity?) : BasePresenter<SignInViewContract, SignInContract>(activity), SignInContract {
  var signInScreen: SignInScreen? = null

  override var username: String = ""

  override fun signIn(credentials: UserCredentials) {
    activity?.showProgress()
    // Progress is hidden before any branch, so both errors and results clear it.
    activity?.authenticate(credentials) { e, success ->
      activity?.hideProgress()

      if (e != null) {
        // A null exception message still shows an error, with empty text.
        signInScreen?.showError(e.message ?: "")
        return@authenticate
      }

      // A null success with no error shows nothing; only false reaches showError().
      if (success != null && success) {
        AppAnalytics.instance.trackingAdapter.setAccessLevel(AccessLevel.AUTHENTICATED)
        AppAnalytics.instance.trackingAdapter.refresh()
        username = credentials.userName
        AppAnalytics.instance.trackingAdapter.trackPage("/Sign In Success", "Sign In")
        signInScreen?.let { screen ->
          screen.fromScreen?.let { fromScreen ->
            screen.navigator?.also { navigator ->
              // Number of screens in the back stack description ("A>B>C")
              var previousCount = 0
              val maxPreviousCount = 2
              navigator.m()?.also {
                // Null leaves previousCount at 0; "A>B>C" gives 3, and text without '>' gives 1.
                previousCount = it.split(">").size
              }

              // Unmatched fromScreen values leave navigation unchanged.
              when (fromScreen) {
                "" -> {
                  if (navigator.l() is SignInScreen) {
                    // The sign-in screen is the only screen on the back stack
                    if (navigator.m() == "[SignInScreen]") {
                      signInScreen?.view?.let {
                        // Throws if the view is not a SignInScreenView.
                        it as SignInScreenView
                      }?.also {
                        // activity is non-null here, since this callback is reached only through
                        // activity?.authenticate.
                        ViewInflater.showMessage(it, activity!!.resources.getString(R.string.login_successful))
                      }
                      navigator.A(object : j_2 {
                        override fun a(stack: Deque<p<ViewGroup>>) {
                          // Clearing first leaves HomeScreen as the only stack entry.
                          stack.clear()
                          stack.add(HomeScreen())
                        }
                      })
                    } else {
                      navigator.p(navigator.l())
                    }
                  } else {
                    navigator.A(object : j_2 {
                      override fun a(stack: Deque<p<ViewGroup>>) {
                        stack.clear()
                        stack.add(OptionsScreen())
                      }
                    })
                  }
                }
                "signIn" -> {
                  navigator.O(OptionsScreen())
                }
                "paywall" -> {
                  // Three or more entries, e.g. "A>B>C", take this branch; two or fewer rebuild
                  // the stack with HomeScreen alone.
                  if (previousCount > maxPreviousCount) {
                    navigator.t(l_2.NO_ANIM)
                  } else {
                    navigator.A(object : j_2 {
                      override fun a(stack: Deque<p<ViewGroup>>) {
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
