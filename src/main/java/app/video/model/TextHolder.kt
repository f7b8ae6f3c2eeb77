/*
 * Open base class that subclasses extend to carry one mutable text string, which starts empty.
 */
package app.video.model

open class TextHolder {
    var text: String = ""
}
