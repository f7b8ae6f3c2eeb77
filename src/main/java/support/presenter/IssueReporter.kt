/*
 * Single entry point the support screen uses to submit a user's message as a report.
 */
package support.presenter

interface IssueReporter {
    fun sendReport(userMsg: String) : Unit
}
