/*
 * Holds one vmapUrl string, which defaults to empty when not supplied.
 */
package app.video.model

data class AdInfo(
    val vmapUrl: String = ""
) {

}
