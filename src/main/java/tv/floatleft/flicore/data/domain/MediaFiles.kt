/*
 * Collects the MediaFile elements listed under MediaFiles.
 */
package tv.floatleft.flicore.data.domain

import androidx.annotation.Keep
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

@Root(name = "MediaFiles", strict = false)
@Keep
class MediaFiles {
    /**
     * Entries sit directly under MediaFiles; if there are none, the list stays null rather than
     * empty.
     */
    @get:ElementList(inline = true, entry = "MediaFile", required = false)
    @set:ElementList(inline = true, entry = "MediaFile", required = false)
    var mediaFile: List<MediaFile>? = null
}
