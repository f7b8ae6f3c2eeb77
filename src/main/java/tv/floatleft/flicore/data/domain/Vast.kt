/*
 * The root of a parsed VAST document, holding its Ad elements directly beneath VAST.
 */
package tv.floatleft.flicore.data.domain

import androidx.annotation.Keep
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

@Root(name = "VAST", strict = false)
@Keep
class Vast {
    /**
     * Mutable, so callers can change the parsed ad list in place.
     */
    @get:ElementList(inline = true, entry = "Ad", required = false)
    @set:ElementList(inline = true, entry = "Ad", required = false)
    var ads: MutableList<Ad?>? = null
}
