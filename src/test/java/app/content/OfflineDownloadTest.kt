/*
 * Runs the offline downloader end to end against the stub server: queue a title, let a worker
 * download it, list it, delete it. Each test first reopens the database and clears the event bus
 * subscribers. Downloads are enabled through publishConfig and free space is registered for the
 * files dir, because without them nothing runs. A title is queued with one OfflineDownloader, then
 * a new one starts the worker, and the tests wait for completion by cache key.
 */
package app.content

import app.base.EventBus
import app.category.presenter.CategoryListPresenter
import app.content.DataTestSupport.app
import app.content.DataTestSupport.await
import app.content.DataTestSupport.call
import app.content.DataTestSupport.session
import app.net.storage.Database
import app.offline.download.DownloadStatusEvent
import app.offline.download.OfflineDownloader
import app.video.model.ContentItem
import app.video.model.ContentItem2
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicReference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowStatFs

@RunWith(RobolectricTestRunner::class)
class OfflineDownloadTest {

    /**
     * Each test here opens its own database (the process-wide one was opened on an earlier test's
     * files) and drops the event bus's earlier subscribers: earlier tests' activities stay
     * subscribed to download events and would start queue workers over their own, deleted, files.
     */
    @Before
    fun freshDatabaseAndBus() {
        // Any failure to close is ignored, so setup goes on when no database is open.
        runCatching { Database.close() }
        // These fields are reached by name through reflection, so a rename in the bus or its
        // subject fails at runtime with NoSuchFieldException.
        val subject = EventBus::class.java.getDeclaredField("subject").apply { isAccessible = true }.get(null)
        @Suppress("UNCHECKED_CAST")
        val state = subject.javaClass.getDeclaredField("state").apply { isAccessible = true }.get(subject) as AtomicReference<Any?>
        // Setting the subject's state to its static EMPTY value drops every subscriber at once.
        state.set(state.javaClass.getDeclaredField("EMPTY").apply { isAccessible = true }.get(null))
    }

    @Test
    fun queuedTitleDownloadsAfterRestartIsListedAndDeleted() {
        // Without this, the queue worker downloads nothing, as the test with downloads off shows.
        DataTestSupport.publishConfig("downloads", "enabled" to true)
        // Robolectric's StatFs reports no free space on a path until the test registers some
        ShadowStatFs.registerStats(app().filesDir, 1000, 1000, 1000)
        val movies = session().fetchCategory(ContentItem(id = "movies"), true)!!.toBlocking().single()
        val title = movies.content[0] as ContentItem2
        val events = mutableListOf<DownloadStatusEvent>()
        // This test subscribes after the bus was cleared, so it records only its own download's
        // events.
        EventBus.observe(DownloadStatusEvent::class.java).subscribe { events += it }

        // The queue outlives the downloader that filled it, which is what lets the new downloader
        // below find the title.
        assertEquals(true, call<Boolean> { OfflineDownloader(app()).addToQueue(title, it) }.second)
        // as on the next start, a new downloader picks the queue up
        val downloader = OfflineDownloader(app())
        downloader.startQueueWorker()
        await { downloader.isDownloadComplete(title.cacheKey) == true }

        val info = downloader.getDownloadInfo(title.cacheKey)
        assertEquals(100, info["downloadPercent"])
        // The stub file is 40 000 bytes, and the saved copy must be just as long.
        assertEquals(40_000L, File(info["localFilePath"] as String).length())
        assertTrue(events.any { it.percent == 100 })

        // the user's media lists it under the row it was downloaded from
        val groups = call<List<ContentItem>> { CategoryListPresenter(app().eventTracker!!, session()).loadCategories(it) }.second!!
        // There is a single group, and it holds only the downloaded title.
        assertEquals(listOf("Free Ride"), groups.single().content.map { it.title })

        downloader.removeDownload(title.cacheKey)
        // After removal the title is reported as not downloaded.
        assertEquals(false, downloader.getDownloadInfo(title.cacheKey)["downloaded"])
    }

    @Test
    fun nothingRunsWhileDownloadsAreOffInConfig() {
        val movies = session().fetchCategory(ContentItem(id = "movies"), true)!!.toBlocking().single()
        val title = movies.content[1] as ContentItem2
        call<Boolean> { OfflineDownloader(app()).addToQueue(title, it) }
        OfflineDownloader(app()).startQueueWorker()
        // The worker is given half a second, and the title must still be incomplete after it.
        Thread.sleep(500)
        assertFalse(OfflineDownloader(app()).isDownloadComplete(title.cacheKey) == true)
    }

    @Test
    fun aTitleServedWithoutALengthDownloadsToTheEnd() {
        DataTestSupport.publishConfig("downloads", "enabled" to true)
        ShadowStatFs.registerStats(app().filesDir, 1000, 1000, 1000)
        // a server that streams the file in chunks, announcing no Content-Length
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/media/chunked.mp4") { exchange ->
            exchange.sendResponseHeaders(200, 0)
            // Closing the body after 10 000 bytes is what ends the response.
            exchange.responseBody.use { it.write(ByteArray(10_000)) }
        }
        server.start()
        try {
            val movies = session().fetchCategory(ContentItem(id = "movies"), true)!!.toBlocking().single()
            val title = movies.content[2] as ContentItem2
            // Only this title's URL is pointed at the local server; port 0 above lets the system
            // pick a free one.
            title.videoInfo.url = "http://127.0.0.1:${server.address.port}/media/chunked.mp4"

            val downloader = OfflineDownloader(app())
            assertEquals(true, call<Boolean> { downloader.addToQueue(title, it) }.second)
            downloader.startQueueWorker()
            await { downloader.isDownloadComplete(title.cacheKey) == true }
            // The file must hold all 10 000 bytes, since no length was given to stop at.
            assertEquals(10_000L, File(downloader.getDownloadInfo(title.cacheKey)["localFilePath"] as String).length())
        } finally {
            // Stops the server at once, even when an assertion failed.
            server.stop(0)
        }
    }
}
