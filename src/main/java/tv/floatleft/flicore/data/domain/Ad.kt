/*
 * Models one VAST Ad element, parsed as an optional InLine or Wrapper child plus an optional id
 * attribute.
 */
package tv.floatleft.flicore.data.domain

import androidx.annotation.Keep
import app.common.MediaType
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "Ad", strict = false)
@Keep
class Ad {
    @get:Attribute(required = false)
    @set:Attribute(required = false)
    var id: String? = null

    @get:Element(name = "InLine", required = false)
    @set:Element(name = "InLine", required = false)
    var inLine: Inline? = null

    @get:Element(name = "Wrapper", required = false)
    @set:Element(name = "Wrapper", required = false)
    var wrapper: Wrapper? = null

    /**
     * Not parsed from XML; it must be assigned before being read, or Kotlin throws.
     */
    lateinit var streamFormat: MediaType
}
