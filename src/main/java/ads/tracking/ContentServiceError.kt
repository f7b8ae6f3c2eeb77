/*
 * Builds an ErrorTemplate for content service failures; CATEGORY_HIERARCHY yields path
 * "/Errors/Content Service Error/Category Hierarchy".
 */
package ads.tracking

enum class ContentServiceError(val path: String) {
    CATEGORY_HIERARCHY("Category Hierarchy");

    val title = "Content Service Error"

    fun toErrorTemplate(): ErrorTemplate {
        return ErrorTemplate(title, "/Errors/$title/$path")
    }
}
