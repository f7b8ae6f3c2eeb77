/*
 * A Card pairing a search query string with its list of result cards.
 */
package app.video.model

class SearchResponse(
  val query: String,
  val results: List<Card>
) : Card() {

}
