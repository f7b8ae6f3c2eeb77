/*
 * A VideoListBase carrying one mutable, nullable ItemHolder in program.
 */
package app.video.model

class ProgramHolder(
    var program: ItemHolder? = null
) : VideoListBase()
