/*
 * Runs the device-linking flow: it asks the activity for an activation code, shows it, then checks
 * the link status every five seconds while a five-minute expiry timer runs. A positive status
 * fetches the success info and leaves the screen. Expiry shows a dialog whose button requests a
 * fresh code. Both timers are cleared together on detach, on close, on success and for each new
 * code.
 */
package q.a.b.r.devicelinking.presenter

import android.os.Handler
import app.R
import app.ui.base.BaseActivity
import app.ui.mvp.base.BasePresenter
import app.ui.overlay.buildGenericError
import q.a.b.r.devicelinking.DeviceLinkingContract
import com.wealthfront.magellan.support.SingleActivity

class DeviceLinkingPresenter(
    private val linkingView: BaseActivity?
) : BasePresenter<DeviceLinkingContract, DeviceLinkingPresenterView>(linkingView), DeviceLinkingPresenterView {

    /**
     * Separate handlers let polling and expiry be posted independently, while cancelScheduled
     * clears everything pending on both.
     */
    private val pollHandler = Handler()
    private val expiryHandler = Handler()

    companion object {
        const val POLL_DELAY_MS = 5_000L
        const val EXPIRY_DELAY_MS = 5 * 60 * 1000L // 5 minutes
    }

    /**
     * Clears pending callbacks first so no poll or expiry fires after the view is gone.
     */
    override fun onViewDetached() {
        cancelScheduled()
        super.onViewDetached()
    }

    override fun closeLinking() {
        cancelScheduled()
        val navigator = SingleActivity.getNavigator()
        // Navigates back past the current screen, leaving linking.
        navigator.goBackBefore(navigator.currentScreen())
    }

    override fun getDeviceLinkingActivationCode() {
        linkingView?.showLoading()

        linkingView?.getDeviceLinkingActivationCode { _: Throwable?, requestCode: String? ->
            requestCode?.let {
                view?.showActivationCode(it)

                // Restart polling and the expiry timer for the new code
                cancelScheduled()
                schedulePoll()
                scheduleExpiry()
            }
        }

        linkingView?.hideLoading()
    }

    private fun checkLinkingStatus() {
        linkingView?.getDeviceLinkingActivationCodeStatus { _: Throwable?, result: Boolean? ->
            if (result == true) {
                cancelScheduled()
                observeLinkingResult()
            }
        }
        // Re-posts itself, so each run queues the next check five seconds later.
        schedulePoll()
    }

    private fun observeLinkingResult() {
        linkingView?.getDeviceLinkingSuccessInfo { _, link ->
            if (link != null) closeLinking()
        }
    }

    private fun schedulePoll() {
        pollHandler.postDelayed({ checkLinkingStatus() }, POLL_DELAY_MS)
    }

    private fun scheduleExpiry() {
        expiryHandler.postDelayed(ExpiryTask(), EXPIRY_DELAY_MS)
    }

    private fun cancelScheduled() {
        pollHandler.removeCallbacksAndMessages(null)
        expiryHandler.removeCallbacksAndMessages(null)
    }

    private inner class ExpiryTask : Runnable {
        override fun run() {
            cancelScheduled()
            linkingView?.showDialog(
                buildGenericError(linkingView)
                    .withTitle(linkingView.resources.getString(R.string.device_link_error_title))
                    .withMessage("The activation code has expired.\n Please try again.")
                    .withFooter(linkingView.resources.getString(R.string.device_link_error_msg))
                    .withPositiveButtonAction { getDeviceLinkingActivationCode() }
            )
        }
    }
}
