package navigation.login

import com.wealthfront.magellan.Navigator
import tv.floatleft.flicore.ui.account.AccountScreen

/**
 * Opens the sign-in screen. The springboards call it as (message, requestCode, extra, navigator)
 * and always pass (null, 1, null, navigator); AccountScreen takes none of the first three.
 */
object LoginNavigation {

    @JvmStatic
    fun showLogin(message: String?, requestCode: Int, extra: Any?, navigator: Navigator) {
        navigator.goTo(AccountScreen())
    }
}
