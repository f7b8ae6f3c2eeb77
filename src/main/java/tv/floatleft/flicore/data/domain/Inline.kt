/*
 * Models an InLine ad: its title, creatives, and any Error and Impression elements, all optional,
 * so each missing part stays null.
 */
package tv.floatleft.flicore.data.domain

import androidx.annotation.Keep
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

@Root(name = "InLine", strict = false)
@Keep
class Inline {
    @get:Element(name = "AdTitle", required = false)
    @set:Element(name = "AdTitle", required = false)
    var adTitle: String? = null

    @get:Element(name = "Creatives", required = false)
    @set:Element(name = "Creatives", required = false)
    var creatives: Creatives? = null

    /**
     * Because the list is inline, repeated Error elements appear directly inside InLine, with no
     * enclosing list element.
     */
    @get:ElementList(inline = true, name = "Error", required = false)
    @set:ElementList(inline = true, name = "Error", required = false)
    var error: List<Error>? = null

    /**
     * Entries are typed nullable, so callers must skip null items.
     */
    @get:ElementList(inline = true, name = "Impression", required = false)
    @set:ElementList(inline = true, name = "Impression", required = false)
    var impression: List<Impression?>? = null
}
