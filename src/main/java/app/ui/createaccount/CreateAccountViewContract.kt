/*
 * View contract whose clearErrors is optional and does nothing unless overridden.
 */
package app.ui.createaccount

import app.ui.createaccount.presenter.CreateAccountPresenterContract
import app.ui.progress.PresenterView

interface CreateAccountViewContract : PresenterView<CreateAccountPresenterContract> {
    fun clearErrors() {}
}
