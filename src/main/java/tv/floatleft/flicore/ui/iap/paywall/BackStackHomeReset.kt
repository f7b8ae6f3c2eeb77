/*
 * Rewrites navigation history so that the back stack holds only a fresh HomeScreen, and every
 * earlier screen is dropped.
 */
package tv.floatleft.flicore.ui.iap.paywall

import com.wealthfront.magellan.HistoryRewriter
import com.wealthfront.magellan.Screen
import java.util.Deque
import tv.floatleft.flicore.ui.home.HomeScreen

object BackStackHomeReset : HistoryRewriter {
    override fun rewriteHistory(backstack: Deque<Screen<*>>) {
        backstack.clear()
        backstack.add(HomeScreen())
    }

}
