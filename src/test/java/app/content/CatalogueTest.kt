/*
 * Drives the catalogue presenters and loaders directly against the stub back end, with no screen.
 * Each callback API goes through DataTestSupport.call, which runs the main looper until the first
 * callback arrives. The tests cover the home rows and their filled items, a view-all category, and
 * a search query.
 */
package app.content

import app.content.DataTestSupport.app
import app.content.DataTestSupport.call
import app.content.related.RelatedPresenter
import app.playback.resume.CategoryLoaderImpl
import app.video.model.ContentItem
import app.video.model.ContentItem2
import app.video.model.Show
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import q.a.b.r.j.playback.NoCategoryContentError

@RunWith(RobolectricTestRunner::class)
class CatalogueTest {

    @Test
    fun homeRowsComeFromMainCategoriesAndEachPlaylist() {
        val presenter = RelatedPresenter(app().eventTracker!!, app().session!!)
        // The row list comes first: one row from the main categories, then one for each playlist.
        val (error, rows) = call<List<ContentItem>> { presenter.loadCategories(it) }
        assertNull(error)
        assertEquals(listOf("1asj33hD", "movies", "shows", "clips"), rows!!.map { it.id })

        // loadInitialItems fills the rows it is given in place, which is why the same rows list is
        // read back below; only its error is checked.
        assertNull(call<ContentItem> { presenter.loadInitialItems(rows, it) }.first)
        assertEquals("MOVIES", rows[1].title)
        assertEquals(listOf("Free Ride", "Yearly Rally", "Monthly Race"), rows[1].content.map { it.title })
        val ride = rows[1].content[0] as ContentItem2
        // Each title keeps both its stream URL and the format the stub gives it.
        assertEquals("http://127.0.0.1:8089/content/media/m-free-1.mp4" to "mp4", ride.videoInfo.url to ride.videoInfo.format)
        // a series entry becomes a Show keyed by its own playlist
        assertEquals("series-dirt", (rows[2].content.single() as Show).id)
        // with no active subscription every item stays locked
        assertTrue(rows[1].content.all { (it as ContentItem2).locked })
    }

    @Test
    fun viewAllLoadsOnePlaylistAndReportsAnEmptyOneOnce() {
        val loader = CategoryLoaderImpl(app().eventTracker!!, app().session!!)
        val (error, movies) = call<ContentItem> { loader.loadCategory(ContentItem(id = "movies"), it) }
        assertNull(error)
        assertEquals(3, movies!!.content.size)

        val calls = mutableListOf<Pair<Throwable?, ContentItem?>>()
        // The callback adds to a list instead of going through call, so a second delivery would be
        // counted.
        loader.loadCategory(ContentItem(id = "no-such-playlist")) { e, c -> calls += e to c }
        DataTestSupport.await { calls.isNotEmpty() }
        DataTestSupport.await { true }
        // An unknown playlist gets exactly one callback, carrying NoCategoryContentError.
        assertEquals(1, calls.size)
        assertTrue(calls[0].first is NoCategoryContentError)
    }

    @Test
    fun searchGivesOneCategoryOfMatchingItems() {
        // The query API returns an observable, so its success and error are bridged into the
        // (error, result) callback.
        val (error, found) = call<List<ContentItem>> { cb ->
            DataTestSupport.session().getCategoriesByQuery("lap")!!.subscribe({ cb(null, it) }, { cb(it, null) })
        }
        assertNull(error)
        // Search results come back as a single category holding the matches in stub order.
        assertEquals(listOf("Opening Lap", "Second Lap"), found!!.single().content.map { it.title })
    }
}
