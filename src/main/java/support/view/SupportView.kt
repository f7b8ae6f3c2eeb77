/*
 * Builds the support screen: it shows help text and, when direct support is enabled, offers a form
 * that passes the typed message to IssueReporter. The form is offered only once the configured
 * wait has passed since the last successful send stored in LocalConfigPrefs; before that, a wait
 * message with that send time is shown instead. Sending hides the form and shows a spinner until
 * the presenter calls showEmailResult, which repeats the same time check.
 */
package support.view

import android.app.Activity
import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import app.R
import app.ads.util.hideKeyboard
import app.ads.util.toMs
import app.common.DeviceInfo
import app.common.SoftKeyboardWatcher
import app.config.FLIConfig
import app.logging.logfli
import app.prefs.AppPrefs.LocalConfigPrefs
import app.ui.orientation.OrientationDelegate
import app.ui.orientation.OrientationRequester
import java.text.SimpleDateFormat
import java.util.Date
import support.presenter.IssueReporter
import tv.floatleft.flicore.config.FLIConfigModel

class SupportView(ctx: Context) : RelativeLayout(ctx), OrientationRequester, SupportViewContract {
    /**
     * Resolved on first use without locking, and null when the context is not an
     * OrientationDelegate.
     */
    override val orientationRequestDelegate: OrientationDelegate? by lazy(LazyThreadSafetyMode.NONE) { ctx as? OrientationDelegate }

    override var presenter: IssueReporter? = null

    val TAG : String = "SupportView"

    /**
     * Read once at construction, so FLIConfig.model must already be set, and later config changes
     * are not seen by this view.
     */
    val directSupport : FLIConfigModel.DirectSupport = FLIConfig.model!!.directSupport

    init {
        View.inflate(ctx, R.layout.support_view, this)
        updateForContext(ctx)

        // On TV the help text is made non-clickable and non-focusable, so focus moves only between
        // the form controls.
        if(DeviceInfo.isTv(context)) {
            findViewById<TextView>(R.id.support_text).isClickable = false
            findViewById<TextView>(R.id.support_text).isEnabled = false
            findViewById<TextView>(R.id.support_text).isFocusable = false
        }

        if(directSupport.enabled) {

            // Applies only on TV devices that are not Fire OS, and here the context must be an
            // Activity for the cast to succeed.
            if(DeviceInfo.isTv(context) && DeviceInfo.isFireOs(context).not())
            {
                // Hide the title and help text while the soft keyboard is shown
                SoftKeyboardWatcher.attach(context as Activity,
                        object: SoftKeyboardWatcher.Listener{
                            override fun onVisibilityChanged(visible: Boolean) {
                                ("keyboard visible: " + visible).logfli(TAG)
                                val visibility = if (visible) View.GONE else View.VISIBLE
                                findViewById<TextView>(R.id.title).visibility = visibility
                                findViewById<TextView>(R.id.support_text).visibility = visibility
                            }

                        }
                )
            }


            // The configured wait in seconds, converted by toMs so it can be compared with epoch
            // milliseconds from Date().time.
            val nextEmailTimeMillis = directSupport.secondsToNextEmail.toMs()


            // Worked case: if the last send was at T and the wait converts to 600000 ms, the form
            // is offered only when now is strictly after T + 600000.
            if(Date().time > (LocalConfigPrefs(ctx).getLastEmailSupportSent() + nextEmailTimeMillis)) {
                findViewById<Button>(R.id.reportIssueButton).setOnClickListener { v: View? ->
                    findViewById<LinearLayout>(R.id.reportIssueContainer).visibility = View.VISIBLE
                    findViewById<Button>(R.id.reportIssueButton).visibility = View.GONE
                    findViewById<Button>(R.id.reportIssueButton).isClickable = false

                    // Clears text left from an earlier report before focus moves to the field.
                    findViewById<EditText>(R.id.reportIssueText).setText(null)
                    findViewById<EditText>(R.id.reportIssueText).requestFocus()
                }

                findViewById<EditText>(R.id.reportIssueText).setOnEditorActionListener(object : TextView.OnEditorActionListener {
                    override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {

                        // True only for the soft keyboard's Next action with no key event.
                        // Returning true consumes it; in every other case the default handling
                        // runs.
                        val keyMatch : Boolean = event == null && actionId == EditorInfo.IME_ACTION_NEXT

                        if (keyMatch) {
                            this@SupportView.hideKeyboard()
                        }
                        return keyMatch
                    }
                })


                findViewById<Button>(R.id.sendIssueButton).setOnClickListener { v: View? ->
                    findViewById<LinearLayout>(R.id.reportIssueContainer).visibility = View.GONE
                    findViewById<ProgressBar>(R.id.loadingSpinner).visibility = View.VISIBLE
                    // The presenter must be attached by now; with none, the click only hides the
                    // form and shows the spinner.
                    presenter?.sendReport(findViewById<EditText>(R.id.reportIssueText).text.toString())
                }
            }
            else
            {

                // SimpleDateFormat takes the stored milliseconds as a Number and formats them in
                // the device's default time zone.
                val dateStr = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(LocalConfigPrefs(ctx).getLastEmailSupportSent())
                findViewById<TextView>(R.id.supportEmailResult).text = context.getString(R.string.support_wait_new_email, dateStr)
                findViewById<TextView>(R.id.supportEmailResult).visibility = View.VISIBLE
                findViewById<Button>(R.id.reportIssueButton).visibility = View.GONE
            }
        }
        else {
            // With direct support disabled, no listeners are set, and only the help text remains.
            findViewById<Button>(R.id.reportIssueButton).visibility = View.GONE
        }
    }

    override fun showSupportText(supportText: String) {
        findViewById<TextView>(R.id.support_text).text = supportText
    }

    override fun showEmailResult(msgResult: String) {
        // Called on the main thread from the presenter's callbacks, so the spinner is hidden after
        // both success and failure.
        findViewById<ProgressBar>(R.id.loadingSpinner).visibility = View.GONE
        findViewById<TextView>(R.id.supportEmailResult).text = msgResult
        findViewById<TextView>(R.id.supportEmailResult).visibility = View.VISIBLE

        // If no send was recorded within the cooldown, the form comes back so the report can be sent again.
        if(Date().time > (LocalConfigPrefs(context).getLastEmailSupportSent() + directSupport.secondsToNextEmail.toMs())) {
            findViewById<LinearLayout>(R.id.reportIssueContainer).visibility = View.VISIBLE
        }
    }

}
