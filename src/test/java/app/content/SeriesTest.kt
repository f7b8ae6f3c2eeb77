package app.content

import app.content.DataTestSupport.app
import app.content.DataTestSupport.call
import app.series.content.SeriesContentServiceImpl
import app.video.model.Show
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SeriesTest {

    @Test
    fun seasonsAndEpisodesComeFromTheSeriesPlaylist() {
        val series = Show(id = "series-dirt", title = "Dirt Track Stories")
        val service = SeriesContentServiceImpl(app().eventTracker, app().session!!)
        assertNull(call<Show> { service.loadSeasons(series, it) }.first)

        // seasons are keyed in reverse order of their number: the latest season comes first
        assertEquals(listOf("SEASON 2", "SEASON 1"), listOf(series.seasons[0]!!.title, series.seasons[1]!!.title))
        val seasonOne = series.seasons[1]!!
        // each season lists its episodes by number, and sortOrder counts them in that order
        assertEquals(listOf("Opening Lap", "Second Lap"), seasonOne.episodes.map { it.title })
        assertEquals(listOf(0, 1), seasonOne.episodes.map { it.sortOrder })
        assertEquals("Episode 1", seasonOne.episodes[0].subtitle)
        // the next episode follows the episode number within the season
        assertEquals("Second Lap", seasonOne.episodes[0].getNextEpisode()!!.title)
        assertNull(seasonOne.episodes[1].getNextEpisode())
    }
}
