/*
 * Screen view for device linking that builds a DeviceLinkingView from the same context and adds it
 * as its only child.
 */
package q.a.b.r.devicelinking

import android.content.Context
import com.wealthfront.magellan.BaseScreenView
import tv.floatleft.flicore.ui.devicelinking.DeviceLinkingScreen
import tv.floatleft.flicore.ui.devicelinking.DeviceLinkingView

open class DeviceLinkingContainer(context: Context) : BaseScreenView<DeviceLinkingScreen>(context) {
    internal val deviceLinkingView = DeviceLinkingView(context)

    init {
        addView(deviceLinkingView)
    }
}
