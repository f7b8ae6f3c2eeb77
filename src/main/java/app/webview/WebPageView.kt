/*
 * Web page view bound to MvpdLoginPresenter, with a settable url and a reload call.
 */
package app.webview

import app.zenralix.login.presenter.MvpdLoginPresenter
import app.ui.progress.PresenterView

interface WebPageView : PresenterView<MvpdLoginPresenter> {

    var url: String?
    
    fun reload()

}
