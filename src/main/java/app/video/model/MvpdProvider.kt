/*
 * Fixed id, displayName and logoUrl, plus two mutable optional URLs starting null.
 */
package app.video.model

data class MvpdProvider(
  val id: String,
  val displayName: String,
  val logoUrl: String,
  var redirectUrl: String? = null,
  var logoUrlClick: String? = null
) {

}
