/*
 * Creates a Magellan Screen from the class name in a ScreenDefinition, then either pushes it onto
 * the given navigator or replaces the current screen with it. Both helpers catch any failure from
 * class lookup or instantiation and log a warning instead. A null navigator or a class that is not
 * a Screen leads to nothing happening.
 */
package app.navigation.bridge

import android.util.Log
import com.wealthfront.magellan.Navigator
import com.wealthfront.magellan.Screen

internal class BridgeNavigator {

    companion object {
        const val TAG = "BridgeNavigator"

        fun pushScreen(navigator: Navigator?, screen: ScreenDefinition) {
            try {
                // The screen is instantiated from its class name by reflection
                val screenClass = Class.forName(screen.screenClass).newInstance()
                // Classes that are not Screen instances are skipped, and nothing is pushed.
                val controller: Screen<*>? = screenClass as? Screen<*>
                controller?.let {
                    navigator?.goTo(it)
                }
            } catch (e: Exception) {
                // Reached when the class is missing or cannot be built, for example when it has no
                // accessible no-argument constructor.
                Log.w(TAG, "$screen does not exist")
            }
        }

        /**
         * Same reflective steps as pushScreen, but replace puts the new screen in place of the
         * current one instead of stacking it.
         */
        fun replaceScreen(navigator: Navigator?, screen: ScreenDefinition) {
            try {
                val screenClass = Class.forName(screen.screenClass).newInstance()
                val controller: Screen<*>? = screenClass as? Screen<*>
                controller?.let {
                    navigator?.replace(it)
                }
            } catch (e: Exception) {
                Log.w(TAG, "$screen does not exist")
            }
        }

    }

}
