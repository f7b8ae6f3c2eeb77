package app.common.network

/**
 * HTTP status codes grouped by class.
 */
object HttpStatus {
    enum class Category(private val codes: IntRange) {
        Success(200..299);

        fun matches(code: Int) = code in codes
    }
}
