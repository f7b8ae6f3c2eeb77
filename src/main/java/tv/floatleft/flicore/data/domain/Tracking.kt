/*
 * Models one Tracking element: its event attribute and its text in path, with url() deriving an
 * encoded form.
 */
package tv.floatleft.flicore.data.domain

import androidx.annotation.Keep
import app.ads.util.urlEncode
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root
import org.simpleframework.xml.Text

@Root(name = "Tracking", strict = false)
@Keep
class Tracking {
    @get:Attribute(required = false)
    @set:Attribute(required = false)
    var event: String? = null

    @get:Text(data = true, required = false)
    @set:Text(data = true, required = false)
    var path: String? = null

    /**
     * Returns null when no text was parsed; otherwise it passes path through urlEncode.
     */
    fun url() : String? = path?.urlEncode()
}
