package app.video.model

/**
 * This class represents an authentication country.
 */
data class MvpdCountry(
  val id: String,
  val displayName: String,
  var language: String?
) {
  /**
   * A null language prints as "null" in the output text.
   */
  override fun toString(): String {
    return "MvpdCountry(id=$id, displayName=$displayName, language=$language)"
  }
}
