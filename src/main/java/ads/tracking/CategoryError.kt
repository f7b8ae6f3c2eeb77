/*
 * Builds an ErrorTemplate for category failures; NOT_AVAILABLE yields path "/Errors/Category
 * Content Error/Not Available".
 */
package ads.tracking

enum class CategoryError(val path: String) {
    NOT_AVAILABLE("Not Available");

    val title = "Category Content Error"

    fun toErrorTemplate(): ErrorTemplate {
        return ErrorTemplate(title, "/Errors/$title/$path")
    }
}
