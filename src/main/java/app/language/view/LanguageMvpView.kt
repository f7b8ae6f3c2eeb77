/*
 * Lets the language presenter hand display names to the spinner view.
 */
package app.language.view

import app.language.presenter.LanguagePresenter
import app.ui.progress.PresenterView

interface LanguageMvpView : PresenterView<LanguagePresenter>
{
    fun showLanguages(languages: List<String>)
}
