package app.navigation.bridge

import android.util.Log
import f.l.a.m_2
import f.l.a.p

internal class BridgeNavigator {

    companion object {
        const val TAG = "BridgeNavigator"

        fun pushScreen(navigator: m_2?, screen: ScreenDefinition) {
            try {
                // The screen is instantiated from its class name by reflection
                val screenClass = Class.forName(screen.screenClass).newInstance()
                // Classes that are not p instances are skipped, and nothing is pushed.
                val controller: p<*>? = screenClass as? p<*>
                controller?.let {
                    navigator?.u(it)
                }
            } catch (e: Exception) {
                Log.w(TAG, "$screen does not exist")
            }
        }

        /**
         * Same flow as pushScreen, but the controller goes to O instead of u.
         */
        fun replaceScreen(navigator: m_2?, screen: ScreenDefinition) {
            try {
                val screenClass = Class.forName(screen.screenClass).newInstance()
                val controller: p<*>? = screenClass as? p<*>
                controller?.let {
                    navigator?.O(it)
                }
            } catch (e: Exception) {
                Log.w(TAG, "$screen does not exist")
            }
        }

    }

}
