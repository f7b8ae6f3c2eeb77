package app.content

import app.base.EventBus
import app.content.DataTestSupport.app
import app.content.DataTestSupport.call
import app.content.DataTestSupport.session
import app.resume.datasource.SyncEvent
import app.video.model.ContentItem
import app.video.model.ContentItem2
import app.video.model.ResumePosition
import app.video.model.SeriesNextEpisode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResumeTest {

    @Test
    fun positionsAndNextEpisodeAreKeptAndReachTheProgressBars() {
        val resume = app().eventTracker!!
        // syncing with the session announces itself to the screens that redraw their progress
        // (first: with a saved position, the app's own subscriber redraws the current screen, and
        // this test has none)
        var synced = false
        EventBus.observe(SyncEvent::class.java).subscribe { synced = it.synced }
        assertNull(call<Any> { resume.syncPositions(session(), it) }.first)
        DataTestSupport.await { synced }

        resume.savePosition(ResumePosition("m-year-1", 42_000))
        assertEquals(42_000L, call<ResumePosition> { cb -> resume.fetchPosition("m-year-1", cb) }.second!!.position)

        // a freshly loaded row carries the saved position into its item (the card's progress bar)
        val movies = session().fetchCategory(ContentItem(id = "movies"), true)!!.toBlocking().single()
        assertEquals(listOf(0L, 42_000L, 0L), movies.content.map { (it as ContentItem2).videoInfo.resumePosition })

        // the series remembers the episode to play next
        resume.saveSeriesPosition("series-dirt", 1, 2)
        assertEquals(SeriesNextEpisode(1, 2), call<SeriesNextEpisode> { cb -> resume.fetchSeriesPosition("series-dirt", cb) }.second)
    }
}
