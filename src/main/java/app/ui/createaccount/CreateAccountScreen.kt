/*
 * Magellan screen that creates its view and, each time it is shown, attaches a presenter to the
 * layout inside that view, then hides the activity's loading indicator.
 */
package app.ui.createaccount

import android.content.Context
import app.ui.createaccount.presenter.CreateAccountPresenter
import app.ui.createaccount.presenter.CreateAccountPresenterContract
import app.ui.dialogs.baseActivity
import app.ui.mvp.base.BasePresenter
import com.wealthfront.magellan.Screen

class CreateAccountScreen : Screen<CreateAccountScreenView>() {

    override fun createView(context: Context?): CreateAccountScreenView = CreateAccountScreenView(context!!)

    /**
     * Reuses the presenter the activity holds for this screen or creates one; it attaches only if
     * that presenter is a BasePresenter.
     */
    override fun onShow(context: Context?) {
        (baseActivity?.getPresenter(this)
                ?: CreateAccountPresenter(baseActivity, this)).also {
            (it as? BasePresenter<CreateAccountViewContract, CreateAccountPresenterContract>)?.attachView((view as CreateAccountScreenView).createAccountView)
        }
        baseActivity?.hideLoading()
    }
}
