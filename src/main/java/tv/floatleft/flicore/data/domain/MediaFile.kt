/*
 * Describes one MediaFile: its element text in path plus optional bitrate and type attributes.
 */
package tv.floatleft.flicore.data.domain

import androidx.annotation.Keep
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root
import org.simpleframework.xml.Text

@Root(name = "MediaFile", strict = false)
@Keep
class MediaFile {
    /**
     * A boxed Int, so an absent attribute stays null rather than zero.
     */
    @get:Attribute(required = false)
    @set:Attribute(required = false)
    var bitrate: Int? = null

    @get:Text(data = true, required = false)
    @set:Text(data = true, required = false)
    var path: String? = null

    @get:Attribute(required = false)
    @set:Attribute(required = false)
    var type: String? = null
}
