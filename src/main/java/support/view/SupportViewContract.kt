/*
 * Display operations the presenter calls: help text and the email send result.
 */
package support.view

import app.ui.progress.PresenterView
import support.presenter.IssueReporter

interface SupportViewContract : PresenterView<IssueReporter> {
    fun showSupportText(supportText: String)

    fun showEmailResult(msgResult: String)
}
