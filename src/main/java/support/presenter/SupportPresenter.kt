/*
 * Turns a user's support message into an HTML email with install, device and build details plus a
 * logcat file. The view calls sendReport through IssueReporter, and a background task builds the
 * message and starts EmailSender. Its outcome is observed on the main thread and passed back
 * through showEmailResult. A successful send also stores its time in LocalConfigPrefs, which the
 * view reads to enforce the wait between emails.
 */
package support.presenter

import android.content.Context
import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import app.R
import app.common.BuildInfo
import app.common.DeviceInfo
import app.common.EmailSender
import app.common.InstallationInfo
import app.config.FLIConfig
import app.config.getAppInfo
import app.logging.createLogcatFile
import app.prefs.AppPrefs.LocalConfigPrefs
import app.ui.mvp.base.BasePresenter
import java.io.File
import java.util.Date
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0
import rx.functions.Action1
import rx.schedulers.Schedulers
import support.view.SupportViewContract

class SupportPresenter(val ctx: Context) : BasePresenter<SupportViewContract, IssueReporter>(ctx), IssueReporter {

    /**
     * Falls back to an empty string when the presenter has no context, so the view still receives
     * non-null text.
     */
    private val helpString : String
        get() = context?.getString(R.string.help_text, getAppInfo().clientContactLabel) ?: ""


    override fun onViewAttached(view: SupportViewContract) {
        super.onViewAttached(view)
        // Runs on every attach, so a re-attached view gets the help text again.
        view.showSupportText(helpString)
    }

    // Runs the handler once on a background thread as soon as the task is created
    inner class SendEmailTask (val handler : () -> Unit) : AsyncTask<Void, Void, Void>() {
        init {
            execute()
        }

        /**
         * Only exceptions thrown while building and starting the send reach the catch. For
         * example, a missing FLIConfig.model makes the !! throw, and the view shows the failure
         * text. Errors during the send itself arrive in the error callback below.
         */
        override fun doInBackground(vararg params: Void?): Void? {
            try {
                handler()
            }
            catch(e: Exception) {
                // The failure is shown on the main thread, which also stops the spinner.
                Handler(Looper.getMainLooper()).post {
                    view?.showEmailResult(ctx.getString(R.string.support_email_failed))
                }
            }
            return null
        }
    }


    override fun sendReport(userMsg: String) {
        SendEmailTask {

            val installInfo = FLIConfig.model!!.installInfo
            val fileToAttach : File = createLogcatFile(ctx)
            val date = Date()

            val devInfo = DeviceInfo.describe(ctx, "html")
            val html = installInfo.format("html")
            // The user text is HTML-encoded so characters such as < and & show as text: "<b>"
            // becomes "&lt;b&gt;". The date is appended through Date.toString.
            val bodyMsg = StringBuilder()
                    .append("<h2>Date: ").append(date).append("</h2>")
                    .append("<hr/>")
                    .append("<div style='background-color:#DADADA; padding: 5px;'><h3>User Message:</h3><p>").append(TextUtils.htmlEncode(userMsg)).append("</p></div>")
                    .append(html)
                    .append("<hr/>")
                    .append(devInfo)
                    .append("<hr/>")
                    .append(BuildInfo.format("html"))
                    .append("<hr/>")
                    .toString()

            val emailTitle = StringBuilder()
                    .append(installInfo.platform).append("'s app - ").append(installInfo.appName)
                    .toString()

            val subject = StringBuilder()
                    .append("Issue report/Question - ").append(InstallationInfo(ctx).appName).append(" - ")
                    .append(date)
                    .toString()

            val destinationEmails = FLIConfig.model!!.directSupport.emails

            // Sending runs on the io scheduler, and both callbacks run on the main thread, where
            // the view can be updated.
            EmailSender.sendEmail(
                    emailTitle,
                    destinationEmails,
                    subject,
                    bodyMsg,
                    fileToAttach)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        Action0 {
                            // The time is stored before showEmailResult runs, so that method's
                            // cooldown check sees this send and keeps the form hidden. On error
                            // nothing is stored, so the form can reappear.
                            LocalConfigPrefs(ctx).setLastEmailSupportSent(Date().time)

                            view?.showEmailResult(ctx.getString(R.string.support_email_successful))

                        },
                        Action1 { e : Throwable ->
                            view?.showEmailResult(ctx.getString(R.string.support_email_failed))
                        }

                )

        }

    }

}
