package app.language.presenter

import app.base.AppResources.Layout
import app.base.AppResources.StringIds
import app.config.getConfig
import app.language.Language
import app.language.view.LanguageMvpView
import app.ui.base.BaseActivity
import app.ui.mvp.base.BasePresenter
import app.ui.overlay.createDialog
import java.util.Locale

/**
 * The primary presenter used to manage the application language
 *
 */
class LanguagePresenterImpl(private val baseActivity: BaseActivity) :
    BasePresenter<LanguageMvpView, LanguagePresenter>(baseActivity), LanguagePresenter
{
    /**
     * Method used to set the language of the current activity after the user confirms it in a dialog
     *
     * @param index reflecting the spinner selection
     * @param callback is called after the selection operation of true (yes) or false (no)
     */
    override fun selectLanguage(index: Int, callback: (Boolean) -> Unit)
    {
        // Cancelling reports false and leaves the locale unchanged.
        baseActivity.showDialog(
            createDialog(baseActivity, Layout.confirm_dialog)
                .withMessage(baseActivity.resources.getString(StringIds.language_dialog_message))
                .withNegativeButtonText(baseActivity.resources.getString(StringIds.cancel))
                .withPositiveButtonText(baseActivity.resources.getString(StringIds.confirm))
                .withNegativeButtonAction { callback(false) }
                .withPositiveButtonAction {
                    // The callback runs before setLocale, so any work done in it still sees the
                    // previous locale.
                    callback(true)
                    // An index outside limitConfig throws here. An unknown configured name
                    // resolves to English's tag.
                    val tag = Language.fromName(getConfig().languages[index]).getTag()
                    baseActivity.updateLocale(Locale.forLanguageTag(tag))
                }
        )
    }

    /**
     * {inheritDoc}
     */
    override fun onViewAttached(view: LanguageMvpView)
    {
        super.onViewAttached(view)
        // Display order follows limitConfig, so spinner positions map back to configuration
        // entries by index.
        val languages = getConfig().languages.map { s ->
            Language.fromName(s)
        }
        view.showLanguages(languages.map { a ->
            baseActivity.resources.getString(a.getResId())
        })
    }
}
