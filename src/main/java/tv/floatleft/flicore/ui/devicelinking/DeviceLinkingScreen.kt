/*
 * A Magellan screen that hosts the device-linking container. Each onShow builds a fresh presenter
 * for the current activity, attaches it to the container's view, requests an activation code, and
 * updates the title and menu. onHide detaches that presenter.
 */
package tv.floatleft.flicore.ui.devicelinking

import android.content.Context
import androidx.annotation.Keep
import app.R
import app.ui.dialogs.baseActivity
import q.a.b.r.devicelinking.DeviceLinkingContainer
import q.a.b.r.devicelinking.presenter.DeviceLinkingPresenter
import com.wealthfront.magellan.Screen

@Keep
class DeviceLinkingScreen : Screen<DeviceLinkingContainer>() {

    /**
     * This is assigned in onShow, so onHide relies on onShow having run first on this instance.
     */
    lateinit var deviceLinkingPresenter: DeviceLinkingPresenter

    override fun createView(context: Context?): DeviceLinkingContainer {
        return DeviceLinkingContainer(context!!)
    }

    override fun onHide(context: Context?) {
        super.onHide(context)
        deviceLinkingPresenter.detachView()
    }

    override fun onShow(context: Context?) {
        super.onShow(context)
        deviceLinkingPresenter = DeviceLinkingPresenter(baseActivity)
        baseActivity?.title = activity.resources.getString(R.string.settings)
        deviceLinkingPresenter.attachView(view.deviceLinkingView)
        deviceLinkingPresenter.getDeviceLinkingActivationCode()
        baseActivity?.refreshMenu()
    }

}
