/*
 * Wraps a SignInView as the Magellan view of SignInScreen, taking its orientation delegate from
 * the hosting context when that context provides one.
 */
package app.signin

import android.content.Context
import app.ui.orientation.OrientationDelegate
import app.ui.orientation.OrientationRequester
import com.wealthfront.magellan.BaseScreenView
import tv.floatleft.flicore.ui.iap.signin.SignInScreen
import tv.floatleft.flicore.ui.iap.signin.SignInView

class SignInScreenView(ctx: Context) : BaseScreenView<SignInScreen>(ctx), OrientationRequester {
  /**
   * Null when the context is not an OrientationDelegate.
   */
  private val orientationDelegateHolder = lazy { ctx as? OrientationDelegate }
  override val orientationRequestDelegate by orientationDelegateHolder

  internal val signInView: SignInView

  init {
    signInView = SignInView(ctx)
    updateForContext(context)
    addView(signInView)
  }
}
