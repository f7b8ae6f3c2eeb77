/*
 * Models a Wrapper ad: its creatives, its Error and Impression lists and a VASTAdTagURI child,
 * each optional and null when absent.
 */
package tv.floatleft.flicore.data.domain

import androidx.annotation.Keep
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

@Root(name = "Wrapper", strict = false)
@Keep
class Wrapper {
    @get:Element(name = "Creatives", required = false)
    @set:Element(name = "Creatives", required = false)
    var creatives: Creatives? = null

    @get:ElementList(inline = true, name = "Error", required = false)
    @set:ElementList(inline = true, name = "Error", required = false)
    var error: List<Error>? = null

    /**
     * Unlike the InLine impression list, entries here are non-nullable.
     */
    @get:ElementList(inline = true, name = "Impression", required = false)
    @set:ElementList(inline = true, name = "Impression", required = false)
    var impression: List<Impression>? = null

    /**
     * Kept as its own element object, so the tag URI text is read through vastAdTagUri?.path.
     */
    @get:Element(name = "VASTAdTagURI", required = false)
    @set:Element(name = "VASTAdTagURI", required = false)
    var vastAdTagUri: VASTAdTagURI? = null
}
