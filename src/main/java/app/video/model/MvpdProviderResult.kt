/*
 * A Card wrapping one mutable MvpdProvider that defaults to null.
 */
package app.video.model

class MvpdProviderResult(
var mvpdProvider: MvpdProvider? = null,
): Card() {

}
