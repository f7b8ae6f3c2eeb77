/*
 * Lets the language view request a confirmed language change by spinner index.
 */
package app.language.presenter

interface LanguagePresenter
{
    fun selectLanguage(index: Int, callback: (Boolean) -> Unit)
}
