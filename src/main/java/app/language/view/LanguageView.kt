/*
 * Shows the configured languages in a spinner. When the user picks one that differs from the
 * current locale, it asks the presenter to confirm the switch. showLanguages fills the spinner
 * with display names and preselects the current language. The selection listener compares the
 * picked config entry's tag with the current locale tag. If the user cancels the dialog, it moves
 * the spinner back to the current language's index. Spinner positions are used as indices into the
 * configured language list, so the names passed in must follow that list's order.
 */
package app.language.view

import android.content.Context
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatSpinner
import app.base.AppResources
import app.base.AppResources.Layout
import app.base.AppResources.ViewIds
import app.config.getConfig
import app.language.Language
import app.language.presenter.LanguagePresenter
import com.zeugmasolutions.localehelper.currentLocale
import java.util.Locale

/**
 * Defines a RelativeLayout used to manage the available languages
 *
 */
class LanguageView(ctx: Context) : RelativeLayout(ctx), LanguageMvpView
{
    private val context = ctx
    override var presenter: LanguagePresenter? = null

    /**
     * Method used to initialize the layout
     */
    init
    {
        View.inflate(getContext(), Layout.language_view, this)
        findViewById<AppCompatSpinner>(ViewIds.language_spinner).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener
            {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int,
                    id: Long)
                {
                    // Unknown config names fall back to English through fromName.
                    val selectedTag = Language.fromName(getConfig().languages[position]).getTag()
                    // Falls back to the default locale's language when the configured tag is blank
                    val currentTag = resources.configuration.currentLocale.toLanguageTag()
                        .takeIf { !it.isBlank() } ?: Locale.getDefault().language
                    // This is a substring check, so a current tag such as "en-US" counts as
                    // English, and picking the language already in use opens no dialog.
                    if (!currentTag.contains(selectedTag))
                    {
                        presenter?.selectLanguage(position) { selected ->
                            if (selected.not())
                            {
                                // Uses the same substring match as above, so a regioned current
                                // tag such as "en-US" resolves to its own language.
                                val index = getConfig().languages.indexOfFirst {
                                    currentTag.contains(Language.fromName(it).getTag())
                                }
                                findViewById<AppCompatSpinner>(ViewIds.language_spinner)
                                    .setSelection(index)
                            }
                        }
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?){}
            }
    }

    /**
     * {inheritDoc}
     */
    override fun showLanguages(languages: List<String>)
    {
        val currentTag = resources.configuration.currentLocale.toLanguageTag()
        // Only the primary subtag is used, so "fr-CA" becomes "fr"; unknown tags resolve to
        // English.
        val currentLanguage = Language.fromTag(currentTag.substringBefore('-'))
        val resId = resources.getString(currentLanguage.getResId())
        // Matching is by localized display name, so index is -1 when the current language's name
        // is not in the list.
        val index = languages.indexOf(resId)
        val adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item,
            languages.toTypedArray())
        findViewById<AppCompatSpinner>(ViewIds.language_spinner).adapter = adapter
        findViewById<AppCompatSpinner>(AppResources.ViewIds.language_spinner)
            .setSelection(index)
    }
}
