package tv.floatleft.flicore.ads.vast

import app.ads.vast2.VastAdService
import app.content.DataTestSupport
import app.video.model.CuePoint2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The VAST service ClientApp installs for the ad adapter, against the stub server: the tag the
 * content names is fetched with its macros filled in, a wrapper leads to the inline ad, the pod's
 * media and tracking URLs are taken, and tracking pings arrive.
 */
@RunWith(RobolectricTestRunner::class)
class VastAdServiceTest {

    private val base = "http://127.0.0.1:8089"

    @Suppress("UNCHECKED_CAST")
    private fun pings(): MutableList<String> =
        StubServer.vastPings

    @Test
    fun wrapperLeadsToTheInlineAdWhosePingsReachTheServer() {
        val service = VastAdService(DataTestSupport.app())
        val cue = CuePoint2(id = "pre", vastUrl = "$base/vast/wrapper.xml", adCount = 1)

        cue.applyVast(service.loadVast(cue.vastUrl)!!.toBlocking().single())
        assertTrue(cue.hasWrapper())
        cue.applyVast(service.loadVast(cue.getAdTagName())!!.toBlocking().single())
        assertFalse(cue.hasWrapper())

        // the highest-bitrate MP4 of the first creative, with the VAST duration
        val ad = cue.toPlaybackDetails().videoInfo
        assertEquals(Triple("$base/vast/media/ad.mp4", "mp4", 10L), Triple(ad.url, ad.format, ad.duration))
        // wrapper and inline impressions both count
        assertEquals(listOf("$base/vast/track/impression?ad=wrapper-1", "$base/vast/track/impression?ad=preroll-1"), cue.adTracker!!.impressions)

        pings().clear()
        (cue.adTracker!!.impressions + cue.adTracker!!.firstQuartile + cue.adTracker!!.complete).forEach(service::fireTrackingEvent)
        DataTestSupport.await { pings().size == 4 }
        assertEquals(setOf("impression", "firstQuartile", "complete"), pings().map { it.substringAfter("/vast/track/").substringBefore("?") }.toSet())
    }

    @Test
    fun podKeepsItsNextAdAndAnEmptyAnswerGivesNone() {
        val service = VastAdService(DataTestSupport.app())
        val pod = CuePoint2(id = "mid", vastUrl = "$base/vast/midroll-pod.xml", startPosition = 30, adCount = 2)
        pod.applyVast(service.loadVast(pod.vastUrl)!!.toBlocking().single())
        assertEquals("Midroll one", pod.toPlaybackDetails().title)
        assertEquals(listOf("mid-2"), pod.vast!!.ads!!.map { it!!.id })

        val empty = CuePoint2(id = "none", vastUrl = "$base/vast/empty.xml")
        empty.applyVast(service.loadVast(empty.vastUrl)!!.toBlocking().single())
        assertNull(empty.ad)
        assertEquals("", empty.toPlaybackDetails().videoInfo.url)
    }

    @Test
    fun aTagThatIsNoUrlGivesNoAdInsteadOfThrowing() {
        val service = VastAdService(DataTestSupport.app())
        assertNull(service.loadVast("vast/preroll.xml")!!.toBlocking().singleOrDefault(null))
    }

    @Test
    fun correlatorMacroIsFilledInBeforeTheRequest() {
        val service = VastAdService(DataTestSupport.app())
        pings().clear()
        // a tracking path answers 204, so only the request matters here
        runCatching { service.loadVast("$base/vast/track/tag?c=__correlator__")!!.toBlocking().single() }
        val sent = pings().single()
        assertFalse(sent, "__correlator__" in sent)
        assertTrue(sent, Regex("c=\\d+").containsMatchIn(sent))
    }
}
