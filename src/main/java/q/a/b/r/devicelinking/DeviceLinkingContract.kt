/*
 * Contract for the linking screen: requesting an activation code and showing one that has arrived.
 */
package q.a.b.r.devicelinking

import app.ui.progress.PresenterView
import q.a.b.r.devicelinking.presenter.DeviceLinkingPresenterView

interface DeviceLinkingContract : PresenterView<DeviceLinkingPresenterView> {
    fun getDeviceLinkingActivationCode()
    fun showActivationCode(code: String)
}
