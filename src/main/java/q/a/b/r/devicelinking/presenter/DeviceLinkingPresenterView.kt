/*
 * Actions the linking presenter exposes: closing the linking flow and requesting an activation
 * code.
 */
package q.a.b.r.devicelinking.presenter

interface DeviceLinkingPresenterView {
    fun closeLinking()
    fun getDeviceLinkingActivationCode()
}
