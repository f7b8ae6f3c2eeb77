/*
 * Shows the sign-in form. Each show creates a SignInPresenter, sets ProviderState to the
 * navigation state, and gives the presenter this screen and a prefilled username. It then attaches
 * the presenter to the inner SignInView and tells the base activity that sign-in is shown.
 */
package tv.floatleft.flicore.ui.iap.signin

import android.content.Context
import androidx.annotation.Keep
import q.a.b.auth.ProviderState
import app.ui.dialogs.baseActivity
import app.ui.dialogs.baseApplication
import app.signin.SignInScreenView
import app.signin.presenter.SignInPresenter
import com.wealthfront.magellan.Screen

@Keep
class SignInScreen(
        val fromScreen: String? = ""
) : Screen<SignInScreenView>() {

    override fun onShow(context: Context?) {
        val signInPresenter = SignInPresenter(baseActivity)
        val navigationState = baseApplication?.navigationState
        ProviderState.provider = navigationState
        signInPresenter.signInScreen = this

        // With no application, config or token, this falls back to an empty string, so the
        // presenter never gets null.
        val user = baseApplication?.clientConfig?.userToken ?: ""

        signInPresenter.username = user
        val signInView: SignInView = view.signInView
        signInPresenter.attachView(signInView)
        baseActivity?.onSignInShown()
    }

    override fun createView(context: Context?): SignInScreenView {
        return SignInScreenView(context!!)
    }
}
