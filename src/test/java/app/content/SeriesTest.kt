package app.content

import app.content.DataTestSupport.app
import app.content.DataTestSupport.call
import app.content.model.CategoryData
import app.content.repository.CatalogDataSource
import app.content.repository.ContentRepository
import app.series.content.SeriesContentServiceImpl
import app.video.model.Show
import com.google.gson.Gson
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

    @Test
    fun seasonsNamedWithTheirNumberKeepTheirOwnEpisodesAndAnItemWithoutSourcesStillBuilds() {
        val mapper = (app().session as ContentRepository).contentEntityDataMapper as CatalogDataSource
        val feed = Gson().fromJson("""{"playlist": [
            {"mediaid": "x-1-1", "title": "Heat One", "seasonNumber": "Season 1", "episodeNumber": "1",
             "sources": [{"type": "video/mp4", "file": "http://127.0.0.1:8089/content/media/e-1-1.mp4"}]},
            {"mediaid": "x-2-1", "title": "Final", "seasonNumber": "Season 2", "episodeNumber": "1", "sources": []}]}""",
            CategoryData::class.java)
        val seasons = mapper.buildSeasons(feed, Show(id = "series-x", title = "X"))!!

        // as with plain numbers, the latest season comes first, each with its own episodes
        assertEquals(listOf(listOf("Final"), listOf("Heat One")), listOf(seasons[0]!!.episodes.map { it.title }, seasons[1]!!.episodes.map { it.title }))
        assertEquals(listOf(2, 1), listOf(seasons[0]!!.seasonNumber, seasons[1]!!.seasonNumber))
        // the episode not yet given a source has no stream
        assertEquals("", seasons[0]!!.episodes[0].videoInfo.url)
    }
}
