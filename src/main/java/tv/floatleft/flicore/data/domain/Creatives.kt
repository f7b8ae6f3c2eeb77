/*
 * Collects the Creative elements found under Creatives.
 */
package tv.floatleft.flicore.data.domain

import androidx.annotation.Keep
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

@Root(name = "Creatives", strict = false)
@Keep
class Creatives {
    /**
     * Because the list is inline, Creative entries sit directly under Creatives with no wrapper
     * element; if none appear, the list stays null.
     */
    @get:ElementList(inline = true, entry = "Creative", required = false)
    @set:ElementList(inline = true, entry = "Creative", required = false)
    var creative: List<Creative>? = null
}
