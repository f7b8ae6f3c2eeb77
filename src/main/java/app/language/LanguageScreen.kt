package app.language

import android.content.Context
import androidx.annotation.Keep
import app.language.presenter.LanguagePresenterImpl
import app.language.view.LanguageView
import app.ui.base.BaseActivity
import com.wealthfront.magellan.BaseScreenView
import com.wealthfront.magellan.Screen

/**
 * The language chooser. Nothing names it in code: a menu item whose screen is this class's full
 * name opens it (the options menu and the navigation menu build unknown screens by class name).
 */
@Keep
class LanguageScreen : Screen<LanguageScreen.Panel>() {
    private val languagePresenter by lazy { LanguagePresenterImpl(activity as BaseActivity) }

    override fun onShow(context: Context?) {
        super.onShow(context)
        languagePresenter.attachView(view.languageView)
    }

    override fun createView(context: Context?): Panel = Panel(context!!)

    class Panel(ctx: Context) : BaseScreenView<LanguageScreen>(ctx) {
        val languageView = LanguageView(ctx).also { addView(it) }
    }
}
