/*
 * A VideoListBase that also holds a replaceable list of ProgramHolder items.
 */
package app.video.model

class ItemHolder(

): VideoListBase() {
    var items: List<ProgramHolder> = emptyList()
}
