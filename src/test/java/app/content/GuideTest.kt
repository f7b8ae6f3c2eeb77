/*
 * Checks both guide loaders and the live playlist behind the live guide. The session serves no
 * programme guide, so each loader must return the very shelf it was given. The live row is the
 * single popular category, fetched through the session.
 */
package app.content

import app.content.DataTestSupport.app
import app.content.DataTestSupport.call
import app.content.DataTestSupport.session
import app.data.guide.GuidePresenter
import app.video.model.ContentItem
import app.video.model.ContentItem2
import app.video.model.Shelf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import q.a.b.r.content.ContentLoaderImpl

@RunWith(RobolectricTestRunner::class)
class GuideTest {

    @Test
    fun guidesCompleteWithTheShelfAskedForAndLiveItemsFollowTheirTimes() {
        // the session serves no programme guide, so both guide loaders hand back the shelf they got
        val shelf = Shelf(id = "guide")
        val (error, simple) = call<Shelf> { ContentLoaderImpl(app().eventTracker!!, session()).loadGuide(shelf, null, it) }
        assertNull(error)
        // assertSame shows the loader hands back the instance passed in, not a new shelf.
        assertSame(shelf, simple)
        assertSame(shelf, call<Shelf> { GuidePresenter(app().eventTracker!!, session()).fetchGuide(shelf, it) }.second)

        // live guide data: the configured LiveContent playlist, live while now is inside its times
        val live = call<ContentItem> { cb ->
            val row = session().getPopularCategories()!!.toBlocking().single().single()
            session().fetchCategory(row, true)!!.subscribe({ cb(null, it) }, { cb(it, null) })
        }.second!!
        assertEquals("live", live.id)
        // Only the slot on air has a live stream (l-now true, l-later false) ...
        assertEquals(listOf("l-now" to true, "l-later" to false), live.content.map { it.id to (it as ContentItem2).videoInfo.isLive })
        // ... but every item of the live playlist is marked live, whatever its times.
        assertEquals(listOf(true, true), live.content.map { it.live })
    }
}
