/*
 * Collects the Tracking elements placed directly under TrackingEvents.
 */
package tv.floatleft.flicore.data.domain

import androidx.annotation.Keep
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

@Root(name = "TrackingEvents", strict = false)
@Keep
class TrackingEvents {
    /**
     * A nullable list of nullable entries, so callers must check both the list and each item.
     */
    @get:ElementList(inline = true, entry = "Tracking", required = false)
    @set:ElementList(inline = true, entry = "Tracking", required = false)
    var tracking: List<Tracking?>? = null
}
