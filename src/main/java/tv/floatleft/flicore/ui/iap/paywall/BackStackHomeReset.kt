package tv.floatleft.flicore.ui.iap.paywall

import f.l.a.j_2
import f.l.a.p
import java.util.Deque
import tv.floatleft.flicore.ui.home.HomeScreen

object BackStackHomeReset : j_2 {
    /**
     * Earlier screens are dropped, and the stack ends holding one new HomeScreen.
     */
    override fun a(backstack: Deque<p<*>>) {
        backstack.clear()
        backstack.add(HomeScreen())
    }

}
