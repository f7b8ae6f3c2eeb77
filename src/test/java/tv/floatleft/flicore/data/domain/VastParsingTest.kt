/*
 * Parses a two-ad VAST document with the Simple XML Persister straight into the Vast model, then
 * checks where each field lands: the ad ids, the inline ad's duration, media file, tracking event
 * and impression, and the wrapper's tag URI. Only the model's XML mapping is exercised, without
 * network or the app's start.
 */
package tv.floatleft.flicore.data.domain

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.simpleframework.xml.core.Persister

// The VAST model alone: a plain Application, without the app's start.
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class VastParsingTest {
    /**
     * One inline ad with a single linear creative and one wrapper ad, so each branch of the model
     * is hit once; URLs sit in CDATA and are read as element text.
     */
    private val xml = """
        <VAST version="3.0">
          <Ad id="a1">
            <InLine>
              <AdTitle>Preroll</AdTitle>
              <Impression><![CDATA[http://127.0.0.1/imp]]></Impression>
              <Creatives><Creative><Linear>
                <Duration>00:00:15</Duration>
                <TrackingEvents><Tracking event="start"><![CDATA[http://127.0.0.1/start]]></Tracking></TrackingEvents>
                <MediaFiles><MediaFile type="video/mp4" bitrate="800"><![CDATA[http://127.0.0.1/ad.mp4]]></MediaFile></MediaFiles>
              </Linear></Creative></Creatives>
            </InLine>
          </Ad>
          <Ad id="a2"><Wrapper><VASTAdTagURI><![CDATA[http://127.0.0.1/next]]></VASTAdTagURI></Wrapper></Ad>
        </VAST>""".trimIndent()

    @Test
    fun inlineAndWrapperAdsAreRead() {
        val vast = Persister().read(Vast::class.java, xml)
        val ads = vast.ads!!
        // The ads keep document order, so index 0 is the inline ad and index 1 the wrapper.
        assertEquals(listOf("a1", "a2"), ads.map { it!!.id })
        val linear = ads[0]!!.inLine!!.creatives!!.creative!![0].linear!!
        assertEquals("00:00:15", linear.duration)
        val file = linear.mediaFiles!!.mediaFile!![0]
        // The bitrate attribute must come back as the Int 800 for this triple to compare equal.
        assertEquals(Triple("video/mp4", 800, "http://127.0.0.1/ad.mp4"), Triple(file.type, file.bitrate, file.path))
        assertEquals("start", linear.trackingEvents!!.tracking!![0]!!.event)
        assertEquals("http://127.0.0.1/imp", ads[0]!!.inLine!!.impression!![0]!!.path)
        // The wrapper has no creatives; its tag URI, the next VAST address to load, is all that is
        // read.
        assertEquals("http://127.0.0.1/next", ads[1]!!.wrapper!!.vastAdTagUri!!.path)
    }
}
