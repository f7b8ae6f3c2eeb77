package app.language

import app.base.AppResources

/**
 * A enum of available languages that the app can be translated into.  Each language defines the
 * language tag and the string resource of its display name.
 *
 */
enum class Language(private val tag: String, private val resId: Int)
{
    /**
     * Tags are bare language codes with no region part.
     */
    English("en", AppResources.StringIds.english),
    Spanish("es", AppResources.StringIds.spanish),
    French("fr", AppResources.StringIds.french),
    Chinese("zh", AppResources.StringIds.chinese);

    /**
     * @return the language string identifier (i.e. 'en')
     */
    fun getTag() = tag

    /**
     * @return the string resource id of the language name
     */
    fun getResId() = resId

    /**
     * Both lookups are exact and case-sensitive. Any unmatched name or tag, including a regioned
     * tag like "en-US", falls back to English.
     */
    companion object
    {
        /**
         * @param name of the language
         * @return the mapped Language enum
         */
        fun fromName(name: String) = values().associateBy(Language::name)[name] ?: English

        /**
         * @param tag used for identification: i.e. 'en' for english
         * @return the mapped Language enum
         */
        fun fromTag(tag: String) =
            values().associateBy(Language::getTag)[tag] ?: English
    }
}
