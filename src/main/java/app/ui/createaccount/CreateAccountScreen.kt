package app.ui.createaccount

import android.content.Context
import app.ui.createaccount.presenter.CreateAccountPresenter
import app.ui.createaccount.presenter.CreateAccountPresenterContract
import app.ui.dialogs.getBaseActivity
import app.ui.mvp.base.BasePresenter
import f.l.a.p

class CreateAccountScreen : p<CreateAccountScreenView>() {

    override fun createView(context: Context?): CreateAccountScreenView = CreateAccountScreenView(context!!)

    override fun onShow(context: Context?) {
        (getBaseActivity(this)?.getPresenter(this)
                ?: CreateAccountPresenter(getBaseActivity(this), this)).also {
            (it as? BasePresenter<CreateAccountViewContract, CreateAccountPresenterContract>)?.attachView((view as CreateAccountScreenView).createAccountView)
        }
        // Progress is hidden after the view is attached.
        getBaseActivity(this)?.hideProgress()
    }
}
