/*
 * Checks what the player presenter reads for a movie: its stream, its captions, a stored captions
 * flag, and the next item for autoplay. The presenter is built over the first movie of the movies
 * row, then its content is moved to the last one.
 */
package app.content

import app.content.DataTestSupport.app
import app.content.DataTestSupport.call
import app.content.DataTestSupport.session
import app.media.playback.presenter.DefaultContentPresenter
import app.video.model.ContentItem
import app.video.model.ContentItem2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlaybackDataTest {

    @Test
    fun playerGetsStreamCaptionsFlagAndNextItem() {
        val movies = session().fetchCategory(ContentItem(id = "movies"), true)!!.toBlocking().single()
        val first = movies.content[0] as ContentItem2
        val presenter = DefaultContentPresenter(app(), null, app().eventTracker, session(), first)

        // The presenter's content is the item it was built with, so it has that item's stream URL.
        assertEquals("http://127.0.0.1:8089/content/media/m-free-1.mp4", presenter.content!!.videoInfo.url)
        assertEquals("http://127.0.0.1:8089/content/media/m-free-1.vtt", first.captionsUrl)
        assertTrue(first.hasValidCaptions())

        // the captions choice is stored and read back
        assertEquals(true, call<Boolean> { presenter.setPlaybackFlag(true, it) }.second)
        // Reading the flag back after setting it shows the value was stored.
        assertEquals(true, call<Boolean> { presenter.queryPlaybackFlag(it) }.second)

        // autoplay moves to the next item of the same row, and stops after the last one
        assertEquals("Yearly Rally", call<ContentItem2> { presenter.fetchNextContent(it) }.second!!.title)
        // The third movie is the last in the row, so asking for the next one fails with this
        // message.
        presenter.content = movies.content[2] as ContentItem2
        assertEquals("Next video not available", call<ContentItem2> { presenter.fetchNextContent(it) }.first!!.message)
    }
}
