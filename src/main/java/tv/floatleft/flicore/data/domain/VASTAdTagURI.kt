/*
 * Keeps the text of a VASTAdTagURI element in path, written as CDATA when serialized.
 */
package tv.floatleft.flicore.data.domain

import androidx.annotation.Keep
import org.simpleframework.xml.Root
import org.simpleframework.xml.Text

@Root(name = "VASTAdTagURI", strict = false)
@Keep
class VASTAdTagURI {
    @get:Text(data = true, required = false)
    @set:Text(data = true, required = false)
    var path: String? = null
}
