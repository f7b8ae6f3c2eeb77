/*
 * Builds the support screen and gates its issue-report form on the direct-support config and a
 * cooldown since the last recorded send. When allowed, the report button opens a text form whose
 * send button shows a spinner and passes the text to the IssueReporter presenter, which answers
 * through showEmailResult. Within the cooldown, a wait message with the last send time replaces
 * the button.
 */
package app.support.view

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import app.R
import app.ads.util.toMs
import app.config.getConfig
import app.prefs.AppPrefs.LocalConfigPrefs
import app.ui.orientation.OrientationDelegate
import app.ui.orientation.OrientationRequester
import support.presenter.IssueReporter
import support.view.SupportViewContract
import com.wealthfront.magellan.BaseScreenView
import tv.floatleft.flicore.ui.menu.support.SupportScreen
import java.text.SimpleDateFormat
import java.util.Date

class SupportView(val ctx: Context) : BaseScreenView<SupportScreen>(ctx),
  OrientationRequester, SupportViewContract{
  override val orientationRequestDelegate: OrientationDelegate? by lazy(LazyThreadSafetyMode.NONE) {
    this.ctx as? OrientationDelegate
  }

  /** Config needed for this class **/
  private val supportConfig = getConfig().directSupport

  init {
    inflate(
      ctx,
      R.layout.support_view, this)

    updateForContext(ctx)

    //--- Only support if enabled
    if(supportConfig.enabled){
      // The form opens only when current epoch millis is strictly past the last send plus the
      // cooldown run through toMs; otherwise the else branch shows the wait message.
      val secondsToNext = supportConfig.secondsToNextEmail
      val nextEmailTimeStamp
        = Date().time > LocalConfigPrefs(ctx).getLastEmailSupportSent() + secondsToNext.toMs()
      //--- Only display the support button if enough time has elapsed.
      if (nextEmailTimeStamp) {
        // Listeners are attached only in this branch, so during the cooldown the buttons get no
        // click handlers.
        findViewById<Button>(R.id.reportIssueButton).setOnClickListener {
          //--- Show the user entry options
          findViewById<LinearLayout>(R.id.reportIssueContainer).visibility = View.VISIBLE
          findViewById<Button>(R.id.reportIssueButton).visibility = View.GONE
          findViewById<Button>(R.id.reportIssueButton).isClickable = false
          // Clearing the field means each new report starts empty rather than reusing earlier
          // text.
          findViewById<EditText>(R.id.reportIssueText).apply {
            setText(null)
          }
        }
        // Sending does not reopen the form here; showEmailResult decides whether it returns.
        findViewById<Button>(R.id.sendIssueButton).setOnClickListener {
          //--- Hide the user entry options
          findViewById<LinearLayout>(R.id.reportIssueContainer).visibility = View.GONE
            // Close keyboard
            hideInputMethod()
          //--- Show the loading spinner
          findViewById<ProgressBar>(R.id.loadingSpinner).visibility = View.VISIBLE
          //--- Send the issue
          presenter?.sendReport(findViewById<EditText>(R.id.reportIssueText).text.toString());
        }
      } else {
        //--- Just display disabled text and nothing else.
        val emailTime
          = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
          .format(LocalConfigPrefs(ctx).getLastEmailSupportSent())
        // The wait message shows the last send time formatted with the device's default locale and
        // time zone.
        findViewById<TextView>(R.id.supportEmailResult).apply {
          text = this@SupportView.context.getString(R.string.support_wait_new_email, emailTime)
        }

        // Display support text.
        findViewById<TextView>(R.id.supportEmailResult).visibility = View.VISIBLE
        // Hide area where report button would be.
        findViewById<Button>(R.id.reportIssueButton).visibility = View.GONE
      }
    } else {
      // With support disabled only the button is hidden; the container and result text keep
      // whatever visibility the layout gives them.
      findViewById<Button>(R.id.reportIssueButton).visibility = View.GONE
    }
  }

  /**
   * Dismisses the soft keyboard tied to the report field's window token, with no flags.
   */
  private fun hideInputMethod(){
    (this.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
      .hideSoftInputFromWindow(
        findViewById<EditText>(R.id.reportIssueText).windowToken,
        0
      )
  }

  override var presenter: IssueReporter? = null

  override fun showSupportText(supportText: String){
    findViewById<TextView>(R.id.support_text).apply { text = supportText }
  }
  override fun showEmailResult(msgResult: String){
    // Ends the sending state started by the send button: the spinner is hidden and the result
    // message shown.
    findViewById<ProgressBar>(R.id.loadingSpinner).visibility = View.GONE
    findViewById<TextView>(R.id.supportEmailResult).apply { text = msgResult }
    findViewById<TextView>(R.id.supportEmailResult).visibility = View.VISIBLE
    // If no send was recorded within the cooldown, the form comes back so the report can be sent again.
    if (Date().time > LocalConfigPrefs(ctx).getLastEmailSupportSent() + supportConfig.secondsToNextEmail.toMs())
      findViewById<LinearLayout>(R.id.reportIssueContainer).visibility = View.VISIBLE
  }
}
