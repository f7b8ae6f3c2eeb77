/*
 * Downloads media for offline playback into an "offline" folder under the app's files directory.
 * It tracks each item and each queued file in database tables and reports progress over EventBus.
 * addToQueue chooses a path by format. HLS playlists are fetched at once, a master playlist is cut
 * down to one variant and fetched again, and each media segment becomes a queue row; mp4, mp3 and
 * m4a files get a single queue row. startQueueWorker then takes one queued row at a time on a pool
 * thread, streams it through Retrofit and downloadFile, and restarts itself after an error or a
 * finished file. Thread ids stored on rows, matched against live threads named "<slug>-<id>", tell
 * whether a row is still being worked on.
 */
package app.offline.download

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.os.AsyncTask
import android.os.StatFs
import q.a.b.auth.AuthService
import app.base.EventBus
import app.category.db.QueueDownloadRecord
import app.config.servicesConfig
import app.logging.logMessage
import app.net.storage.Database
import app.video.model.ContentItem2
import com.google.android.exoplayer2.source.hls.playlist.HlsMasterPlaylist
import com.google.android.exoplayer2.source.hls.playlist.HlsMediaPlaylist
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistParser
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.URI
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeoutException
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import tv.floatleft.flicore.downloads.MediaDownloaderInterface

class OfflineDownloader(
    private var context: Context
) {

    /**
     * Root for every downloaded file; buildDirectoryPath and enqueueDownload refuse any path that
     * resolves outside it.
     */
    private val offlineDir = "${context.filesDir.absolutePath}/offline"
    private val database = Database.openDatabase(context)
    /**
     * Caps each status query, so requeueStaleItems, deleteFailedDownloads and hasRunningThreads
     * look at no more than 10 rows per call; startQueueWorker calls itself again while those calls
     * still report work.
     */
    private val queryLimit = 10

    /**
     * Cached cutoff timestamp passed to selectTotal; null means updateProgress recomputes it on
     * its next call.
     */
    private var cutoffDate_: String? = null
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
    private var calendar = Calendar.getInstance()

    /**
     * Counts download rows by status since the cutoff and posts one DownloadStatusEvent with the
     * given progress, the total count and the count not in "queue".
     */
    private fun updateProgress(progress: Int){

        if (cutoffDate_==null) {

            // The statuses are passed as one joined string, "active,queue", and the returned value
            // is used as the starting timestamp.
            cutoffDate_ = database.downloadedSegmentsQueries.selectLocalFileNameBySlug(listOf("active","queue").joinToString (",")).executeAsOneOrNull()

            if (cutoffDate_==null){

                dateFormat.timeZone = TimeZone.getTimeZone("UTC")
                calendar.time = Date()

            }else{

                // Uses the stored timestamp as the starting point, falling back to the current
                // time when parsing yields null.
                calendar.time = dateFormat.parse(cutoffDate_ ?: "") ?: Date()

            }

            // Moves the start 30 seconds earlier, e.g. 10:00:30 becomes 10:00:00, so rows stamped
            // just before it are counted as well.
            calendar.add(Calendar.SECOND, -30)
            cutoffDate_ = dateFormat.format(calendar.time)

        }

        val results = database.downloadQueries.selectTotal(
            cutoffDate_!!
        ).executeAsList()

        var currentPosition = 0
        var maxDuration     = 0

        if (results.isNotEmpty()) {

            // Worked example: 3 "queue", 1 "active" and 6 "finished" rows give currentPosition 1 +
            // 6 = 7 and maxDuration 3 + 7 = 10, so the event carries (progress, 10, 7).
            val success = results.find { it.downloadStatus == "queue" }?.total?.toInt() ?: 0
            val error   = results.find { it.downloadStatus == "active" }?.total?.toInt() ?: 0
            val timeout = results.find { it.downloadStatus == "finished" }?.total?.toInt() ?: 0

            currentPosition = error + timeout
            maxDuration = success + currentPosition

            // Reset when nothing is queued and the item reports 100, so the next call recomputes
            // the cutoff.
            if (currentPosition == maxDuration && progress == 100){
                cutoffDate_ = null
            }

        }else{
            // No rows since the cutoff: the cutoff is cleared and the event below reports 0
            // progress with zero counts.
            cutoffDate_ = null
        }

        EventBus.post(DownloadStatusEvent(
            if (results.isNotEmpty()) progress else 0,
            maxDuration,
            currentPosition
        ))

    }

    /**
     * With a queueId only that row is checked; otherwise up to 10 "active" rows. A row with no
     * live owning thread has its partial file deleted, goes back to "queue" and gets its error
     * count raised by one. The returned count tells callers whether to restart the worker.
     */
    private fun requeueStaleItems(queueId: Long? = null): Int {
        var count = 0
        val items = when {
            queueId != null -> database.downloadedSegmentsQueries.selectById(queueId).executeAsList()
            else -> database.downloadedSegmentsQueries.selectByStatus(listOf("active").joinToString (","), queryLimit).executeAsList()
        }
        items.forEach { item ->
            val thread = collectRunningItems(item.mediaItem_slug,item.id)
            if (thread.isEmpty()){
                val file = File("${offlineDir}/${item.mediaItem_slug}/${item.localFileName}")
                file.delete()
                // Reads the row again so the increment starts from the stored errorsCount rather
                // than the value in the listed item.
                database.downloadedSegmentsQueries.updateThreadId("queue",database.downloadedSegmentsQueries.selectById(item.id).executeAsOne().errorsCount+1, item.id)
                count += 1
            }
        }
        return count
    }

    /**
     * Deletes the local files of up to 10 rows in any failed status, then moves failed rows back
     * to "queue" in one update; returns 0 when no failed rows were found.
     */
    private fun deleteFailedDownloads(): Int {
        var count = 0
        val items = database.downloadedSegmentsQueries.selectByStatus(listOf("error","timeout","httpError","ioError").joinToString (","), queryLimit).executeAsList()
        items.forEach { item ->
            val file = File("${offlineDir}/${item.mediaItem_slug}/${item.localFileName}")
            file.delete()
            count += 1
        }
        database.downloadedSegmentsQueries.updateLocalFile("queue",listOf("error","timeout","httpError","ioError").joinToString (","), queryLimit)
        return count
    }

    /**
     * Overwrites the master playlist file with a master that lists only one variant and returns
     * that variant's file name, or null when none fits the bitrate.
     */
    private fun writeHlsMediaPlaylist(
        hlsMasterPlaylist: HlsMasterPlaylist,
        file: File,
        targetBitrate: Int
    ): String? {

        // The last variant whose bitrate does not exceed the target is selected
        val variantIndex = hlsMasterPlaylist.variants
            .indexOfLast { variant -> variant.format.bitrate <= targetBitrate }
        // No variant fits the target: nothing is written and no media playlist is chosen.
        if (variantIndex == -1) return null

        // Output is "#EXTM3U", then every tag except the stream-info tags, then the stream-info
        // tag at variantIndex followed by the variant URL's last path segment. Picking the tag by
        // variantIndex assumes the stream-info tags come in the same order and number as the
        // variants.
        val content = hlsMasterPlaylist.tags
            .filter { !it.startsWith("#EXT-X-STREAM-INF") }
            .fold("#EXTM3U") { playlist, tag -> "$playlist\n$tag" }
            .plus(
                "\n" + hlsMasterPlaylist.tags
                    .filter { it.startsWith("#EXT-X-STREAM-INF") }
                    .toTypedArray()[variantIndex]
                    .plus(
                        "\n${hlsMasterPlaylist.variants.toTypedArray()[variantIndex].url.lastPathSegment}"
                    )
            )

        // The downloaded master file is replaced in place, so the file path saved by
        // downloadHlsPlaylist then points at the reduced playlist.
        file.writeText(content)

        // Only the last path segment is returned; downloadHlsPlaylist joins it to the same base
        // URL to fetch the media playlist.
        return if (variantIndex > -1) hlsMasterPlaylist.variants.toTypedArray()[variantIndex].url.lastPathSegment else null

    }

    /**
     * Turns a download outcome into status, owning thread id and error count and writes them to
     * the queue row. A missing row does nothing, and any exception thrown while writing is
     * swallowed.
     */
    private fun updateItemStatus(queueId: Long, percentDownloaded: Int, exception: Exception?){
        try{
            database.downloadedSegmentsQueries.selectById(queueId).executeAsOneOrNull().let {
                if (it!=null){

                    lateinit var statusMessage: String
                    var threadId = 0L
                    var errorsCount = 0

                    if (exception != null){
                        // TimeoutException maps to "timeout", HttpException to "httpError", any
                        // other IOException to "ioError" and anything else to "error". The calling
                        // thread is then interrupted, and that flag stays set after this method
                        // returns.
                        statusMessage = when(exception){
                            is TimeoutException -> "timeout"
                            is HttpException -> "httpError"
                            is IOException -> "ioError"
                            else -> "error"
                        }; Thread.currentThread().interrupt()
                          // -1 matches no live thread id, so collectRunningItems and
                          // hasRunningThreads stop treating the row as running.
                          threadId = -1
                          errorsCount = it.errorsCount + 1
                    }else{
                        // Without an exception the error count is written as 0. 100 percent frees
                        // the row; below that the row is claimed by the current thread so
                        // running-thread checks can find it.
                        if (percentDownloaded == 100){
                            statusMessage = "finished"
                            threadId = -1
                        }else{
                            statusMessage = "active"
                            threadId = Thread.currentThread().id
                        }
                    }

                    database.downloadedSegmentsQueries.insertSnapshot(statusMessage,threadId,0,percentDownloaded,errorsCount, queueId)

                }
            }
        }catch (_: Exception){}
    }

    /**
     * Streams the body into the file in 4 KB chunks after a free-space check. Each time the whole
     * percentage rises it updates the item's download record according to the format, updates the
     * queue row when there is one, and calls isSuccessCall with the new percentage. Failures go to
     * the catch block, and both streams are closed in finally.
     */
    private fun downloadFile(slug: String,
                             queueId: Long?,
                             file: File,
                             formatMediaFile: String,
                             body: ResponseBody?,
                             isSuccessCall: (e: Throwable?, progress: Int?) -> Unit
    ){
        var currentProgressBar = -1
        var byteInputStream: InputStream? = null
        var byteOutputStream: OutputStream? = null

        try{

            val buffer  = ByteArray(4096)
            // OkHttp reports -1 when the length is unknown; a null body gives null. Both count as
            // 0 below.
            val fileLength = body?.contentLength()
            // A null body leaves the stream null, so the first read below throws and the catch
            // block reports a failure.
            byteInputStream = body?.byteStream()
            byteOutputStream = FileOutputStream(file)

            // Free space must exceed the expected length; an unknown length counts as 0, so any
            // free space passes the check.
            if (availableBytes() > (fileLength ?: 0L)) {

                var progress = 0L
                var bytesRead: Int

                // With a known length the loop ends at end of stream. With an unknown length it
                // runs once more after end of stream (bytesRead is -1) so that 100 is reported,
                // then stops because currentProgressBar is 100.
                while (byteInputStream!!.read(buffer).also { bytesRead = it } != -1 || ((fileLength ?: 0L) <= 0L && currentProgressBar < 100)) {

                    if (bytesRead > 0) {
                        byteOutputStream.write(buffer, 0, bytesRead)
                        progress += bytesRead
                    }

                    // Worked example: 250,000 of 1,000,000 bytes gives 25. With an unknown length
                    // every chunk gives 0 and the final pass after end of stream gives 100.
                    val currentProgress = if ((fileLength ?: 0L) > 0L) ((progress * 100) / fileLength!!).toInt() else if (bytesRead == -1) 100 else 0

                    // Only increases are reported, so each percentage reaches the database and the
                    // callback at most once.
                    if (currentProgress > currentProgressBar) {

                        currentProgressBar = currentProgress

                        // Logs only at 0, 25, 50, 75 and 100.
                        if (currentProgress % 25 == 0){
                            val thread = Thread.currentThread()
                            logMessage("Thread[ID][NAME]: [${thread.id}][${thread.name}]; Percentage: $currentProgress");
                        }; val status = if (currentProgress!=100) "active" else "finished"

                        queueId?.let {

                            // For HLS, each segment file that reaches 100 counts as one more step
                            // on the item's download record, measured against mediaFileSize.
                            // Example: with 40 as the total and 9 already counted, this segment
                            // gives 10 * 100 / 40 = 25 percent.
                            if (formatMediaFile == "hls"){
                                if (currentProgress == 100){
                                    database.downloadQueries.selectBySlug(slug).executeAsOne().let {
                                        val currentPosition: Long = it.downloadedBytes + 1
                                        val pong:  Float = currentPosition.toFloat()  * 100 / it.mediaFileSize.toFloat()
                                        val percent: Int = (pong).toInt()

                                        val localStatus = if (percent != 100) "active" else "finished"

                                        database.downloadQueries.insertRecord(localStatus, currentPosition, percent, slug)

                                        logMessage( "FILE: HLS PERCENT:: ${String.format("%.2f", pong)}" )

                                        EventBus.post(
                                            SeriesSlot(
                                                slug,
                                                percent
                                            )
                                        )

                                        if (servicesConfig.isIndividualProgressBar) {
                                            updateProgress(percent)
                                        }

                                        // Once the whole item reaches 100, all its segment rows
                                        // are deleted on another pool thread after a short pause.
                                        if (percent==100){

                                            Thread.sleep(100)

                                            DeleteSlugTask(slug).executeOnExecutor(
                                                AsyncTask.THREAD_POOL_EXECUTOR
                                            )

                                        }
                                    }
                                }
                            }else if (formatMediaFile == "mp4" || formatMediaFile == "mp3" || formatMediaFile == "m4a"){

                                // Single-file formats store the bytes written so far and the
                                // percentage directly on the download record.
                                database.downloadQueries.insertRecord(status, progress, currentProgress, slug)

                                EventBus.post(
                                    SeriesSlot(
                                        slug,
                                        currentProgress
                                    )
                                )

                                if (servicesConfig.isIndividualProgressBar) {
                                    updateProgress(currentProgress)
                                }

                                if (currentProgress==100){

                                    Thread.sleep(100)

                                    DeleteSlugTask(slug).executeOnExecutor(
                                        AsyncTask.THREAD_POOL_EXECUTOR
                                    )

                                }
                            }

                            Thread.sleep(0, 500)

                            // Runs after the download record update, so the queue row becomes
                            // "finished" only after the item totals include this file.
                            updateItemStatus(it, currentProgress, null)

                        }

                        // Also called for fetches that have no queue row, such as playlist files,
                        // which rely on it to learn when the file is complete.
                        isSuccessCall(null, currentProgress)

                    }

                }

            } else {

                // Not enough space: a plain Exception marks the row "error", raises its error
                // count and is passed to the callback.
                Thread.sleep(0, 500)

                val error = Exception()
                queueId?.let { updateItemStatus(it, 0, error) }
                isSuccessCall(error, null)

            }

            // Reached only when the loop ends normally or space ran short; failures skip to the
            // catch block.
            byteOutputStream.flush()

        }catch (e: Exception){

            Thread.sleep(0, 500)

            queueId?.let {
                // Records the last reported percentage, or -1 when none had been reported yet.
                updateItemStatus(it, currentProgressBar, e)
            }

            isSuccessCall(e, null)
        }finally {
            try {
                byteInputStream?.close()
                byteOutputStream?.close()
            } catch (_: IOException) {
            }
        }
    }

    /**
     * Fetches a playlist without a queue row, then parses it once it reaches 100. A master
     * playlist is reduced to one variant and the chosen media playlist is fetched by calling this
     * method again. A media playlist turns each segment into a queue row, and anything else
     * removes the download.
     */
    private fun downloadHlsPlaylist(url: String, fileName: String, fileFormat: String, slug: String, isSuccessCall: (e: Throwable?, status: Boolean?) -> Unit) {

        // url is the base directory and fileName the playlist name relative to it.
        val youtubeUrl = "${url}${fileName}"

        // For a plain name such as "master.m3u8" this resolves to "<offlineDir>/<slug>/".
        val relativePath = buildDirectoryPath(slug, fileName)

        enqueueDownload(slug,null, youtubeUrl, relativePath){ error, progress ->

            error?.let { isSuccessCall(it, false) }

            if (progress != null && progress == 100){

                // Matches the file enqueueDownload wrote: "<offlineDir>/<slug>/" plus
                // "master.m3u8" names the same file as "<offlineDir>/<slug>//master.m3u8".
                val localDirectory: String = relativePath + Uri.parse(youtubeUrl).lastPathSegment
                val localFile: File        = File(localDirectory)
                val uri: Uri = Uri.fromFile(localFile)
                val hlsPlaylist = HlsPlaylistParser().parse(uri, localFile.inputStream())

                if (hlsPlaylist is HlsMasterPlaylist) {

                    logMessage("Detected HLS [MASTER] playlist : Total variants: ${hlsPlaylist.variants.size}")

                    // The item's local file becomes the master playlist path, which
                    // writeHlsMediaPlaylist then rewrites.
                    database.downloadQueries.updateLocalFile(localDirectory, fileFormat, slug)

                    val playlist = writeHlsMediaPlaylist(
                        hlsPlaylist,
                        localFile,
                        servicesConfig.rules.maxBitrateToDownload
                    )

                    // When no variant fits the bitrate limit, playlist is null and no further
                    // fetch or callback follows.
                    playlist?.apply {
                        downloadHlsPlaylist(url, this, fileFormat, slug, isSuccessCall)
                        logMessage("Media playlist selected: $this")
                    }

                } else if (hlsPlaylist is HlsMediaPlaylist) {

                    logMessage("Detected HLS [MEDIA] playlist : Total Segment: ${hlsPlaylist.segments.size}.")

                    hlsPlaylist.segments.forEach {

                        // Each row stores the slug, the full segment URL (base plus segment path),
                        // the segment path as file name, and the folder built from that path.
                        database.downloadedSegmentsQueries.insertRecord(
                            slug,
                            "$url${it.url}",
                            it.url,
                            buildDirectoryPath(slug,it.url)
                        )

                    }; database.downloadQueries.updateStatus(
                        hlsPlaylist.segments.size.toLong(),
                        slug
                    ); isSuccessCall(null, true)

                    // Posted after the segment rows and their count are stored.
                    EventBus.post(ToggleState(true))

                } else {

                    // Any other playlist type deletes the item's records and folder before
                    // reporting the error.
                    removeDownload(slug)

                    val error = Error("HlsPlayList has an unrecognized format")
                    isSuccessCall(error, false)
                }
            }

        }

    }

    /**
     * Records the target path, inserts one queue row and reports success at once. The content
     * length is requested asynchronously and stored whenever it arrives, which may be after the
     * worker has started.
     */
    private fun downloadRegularFile(url: String, fileName: String, fileFormat: String, slug: String, isSuccessCall: (e: Throwable?, status: Boolean?) -> Unit) {
        val youtubeUrl = url
        // An empty name gives "<offlineDir>/<slug>/", since "".split("/") yields one empty part
        // that is then dropped.
        val localDirectory = buildDirectoryPath(slug, "")

        database.downloadQueries.updateLocalFile(localDirectory + fileName, fileFormat, slug)

        database.downloadedSegmentsQueries.insertRecord(
            slug,
            youtubeUrl,
            fileName,
            localDirectory
        )

        // A failed or missing length is stored as 0 on both the item and its queue row.
        fetchContentLength(youtubeUrl) { error, length ->
            database.downloadQueries.updateStatus(length ?: 0, slug)
            database.downloadedSegmentsQueries.updateStatusById(length ?: 0, slug)
        }

        isSuccessCall(null, true)

        EventBus.post(ToggleState(enabled = true))

    }

    /**
     * Resolves the target file as destination plus the URL's last path segment and reports the
     * result through progress. Paths outside offlineDir fail at once. An existing file is treated
     * as finished, or, for a queue row under 100 percent, requeued when no live thread owns it.
     * Any other file is fetched asynchronously.
     */
    private fun enqueueDownload(
        slug: String,
        queueId: Long?,
        url: String,
        destination: String,
        progress: (e: Throwable?, Int?) -> Unit
    ) {

        val localFile = File("$destination/${Uri.parse(url).lastPathSegment}")

        if (!isInsideOfflineDir(localFile)) {
            val error = IOException("Path outside offline directory: ${localFile.path}")
            queueId?.let { updateItemStatus(it, 0, error) }
            progress(error, 0)
            return
        }

        if (localFile.exists()) {
            // Without a queueId an existing file always counts as complete.
            var progres: Int = 100
            queueId?.let {
                progres = database.downloadedSegmentsQueries.selectById(it).executeAsOne().percentDownloaded
                if (progres < 100){
                    // When a live thread still owns the row, requeueStaleItems returns 0 and no
                    // callback is made.
                    val value = requeueStaleItems(it); if (value > 0){
                        val error = Exception()
                        progress(error, 0)
                    }
                }
            }
            if (progres == 100){
                progress(null, progres)
            }

        } else {

            // The base URL holds only scheme and host; the full URL is passed to the request
            // method.
            val response = Retrofit.Builder()
                .baseUrl("${URI.create(url).scheme}://${URI.create(url).host}")
                .build()
                .create(MediaDownloaderInterface::class.java)
                .downloadRegularMediaFile(url)

            // A queue row is claimed as "active" by the current thread before the request, and its
            // thread name is "<slug>-<id>"; other fetches use the bare slug.
            val threadName = queueId?.let {
                database.downloadedSegmentsQueries.insertSnapshot("active",
                    Thread.currentThread().id,
                    0,
                    0,
                    0, it
                ); "$slug-$it"
            } ?: run { slug }

            // The format comes from the item's download record; executeAsOne throws when that
            // record is missing.
            response.enqueue(DownloadCallback(
                threadName, slug, queueId,
                localFile, database.downloadQueries.selectBySlug(slug).executeAsOne().formatMediaFile ?: "",
                progress)
            )

        }
    }

    // Download threads are named "<slug>-<queueId>" so that running downloads can be found again
    private fun collectRunningItems(slug: String, queueId: Long? = null): List<QueueDownloadRecord>{

        val collectQueue    = mutableListOf<QueueDownloadRecord>()
        // Without a queueId every queue row of the slug is checked; with one, only that row.
        val existingQueue   = when{
            queueId == null -> database.downloadedSegmentsQueries.selectBySlug(slug).executeAsList()
            else -> database.downloadedSegmentsQueries.selectById(queueId).executeAsList()
        }

        // Must match the names set in startQueueWorker and ResponseWriteTask. Without a queueId,
        // the bare slug name used by playlist and single-file fetches and each row's own
        // "<slug>-<id>" name match. Checking id,
        // name and liveness together keeps a reused pool thread from matching.
        val queueName = if (queueId!=null) "${slug}-${queueId}" else slug
        // Compares each row with every live JVM thread, so the cost grows with rows times threads.
        existingQueue.forEach { qDb ->
            Thread.getAllStackTraces().keys.forEach { thread ->
                if (thread.id == qDb.threadId && (thread.name == queueName || thread.name == "${slug}-${qDb.id}") && thread.isAlive){
                    collectQueue.add(qDb)
                }
            }
        }
        // An empty list means no live thread owns any of the checked rows.
        return collectQueue

    }

    /**
     * Free bytes on the filesystem that holds offlineDir.
     */
    private fun availableBytes(): Long {
        return StatFs(offlineDir).availableBytes
    }

    /**
     * Drops the first component of fileName and builds "<offlineDir>/<videoId>/<rest>", creating
     * that directory. Example: "v1/index.m3u8" gives "<offlineDir>/<videoId>/index.m3u8". Throws
     * IOException when the result leaves offlineDir.
     */
    private fun buildDirectoryPath(videoId: String, fileName: String): String {

        val basePath = offlineDir

        val parentDir = videoId

        val filePath = fileName.split("/").drop(1).joinToString ("/")

        val finalPath = "${basePath}/${parentDir}/${filePath}"

        if (!isInsideOfflineDir(File(finalPath))) {
            throw IOException("Path outside offline directory: $fileName")
        }

        if (!File(finalPath).exists()) {
            File(finalPath).mkdirs()
        }

        return finalPath

    }

    /**
     * Canonical paths resolve ".." and links before comparing. The trailing separator keeps a
     * sibling such as "offline2" from passing as inside "offline".
     */
    private fun isInsideOfflineDir(file: File): Boolean {
        val base = File(offlineDir).canonicalFile
        val target = file.canonicalFile
        return target.path == base.path || target.path.startsWith(base.path + File.separator)
    }

    /**
     * Sends a full GET and reports only the body's content length; the body is closed after the
     * callback.
     */
    private fun fetchContentLength(url: String,
                                   isSuccessCall: (e: Throwable?, length: Long?) -> Unit
    ){
        Retrofit.Builder()
            .baseUrl("${URI.create(url).scheme}://${URI.create(url).host}")
            .build()
            .create(MediaDownloaderInterface::class.java)
            .downloadRegularMediaFile(url)
            .enqueue(ContentLengthCallback(isSuccessCall))
    }

    /**
     * True when any of up to 10 "active" rows has a live thread with its stored id and the name
     * "<slug>-<id>".
     */
    private fun hasRunningThreads(): Boolean{

        database.downloadedSegmentsQueries.selectByStatus(listOf("active").joinToString(","), queryLimit).executeAsList().forEach { qDb ->
            var hasRunningThread = false
            Thread.getAllStackTraces().keys.forEach { thread ->
                if (thread.id == qDb.threadId
                    && thread.name == "${qDb.mediaItem_slug}-${qDb.id}"
                    && thread.isAlive){
                    hasRunningThread=true
                    // return@forEach only ends the current lambda call, so scanning continues over
                    // the remaining threads; the flag already set decides the result.
                    return@forEach
                }
            }; if (hasRunningThread){
                return@hasRunningThreads true
            }
        }; return@hasRunningThreads false

    }

    /**
     * Does nothing when the service is disabled. Otherwise one pass runs on a pool thread: it
     * starts the oldest queued row when no worker is running, or else tidies stale and failed
     * rows. Each restart schedules a new pass on a fresh task.
     */
    fun startQueueWorker(){

        if (servicesConfig.isEnabled) {

            CallbackTask {
                if (!hasRunningThreads()) {

                    database.downloadedSegmentsQueries.selectRecord(
                        "queue",
                        queryLimit
                    ).executeAsList().firstOrNull()?.let { queueRecord ->

                        Thread.currentThread().name = "${queueRecord.mediaItem_slug}-${queueRecord.id}"

                        logMessage("FILE [${queueRecord.id}]: Thread [${Thread.currentThread().id}][${Thread.currentThread().name}]")

                        // Stores the thread id that running-thread checks later match together
                        // with the name set just above.
                        database.downloadedSegmentsQueries.updateProgressById(Thread.currentThread().id, queueRecord.id)

                        // The callback runs on the thread that streams the body, so the interrupt
                        // on 100 applies to that thread before the next pass is scheduled.
                        enqueueDownload(
                            queueRecord.mediaItem_slug,
                            queueRecord.id,
                            queueRecord.url,
                            queueRecord.localPathFolder,
                            progress = { error, progress ->
                                error?.let { startQueueWorker() }
                                progress?.let {
                                    if (it == 100) {
                                        Thread.currentThread().interrupt()
                                        startQueueWorker()
                                    }
                                }
                            }
                        )
                    } ?: run {
                        // Nothing queued: stale active rows are requeued first; failed rows are
                        // reset to "queue" only when there are no stale rows.
                        val needUpdate = requeueStaleItems(); if (needUpdate>0){
                            startQueueWorker()
                        }else{
                            val failedList = database.downloadedSegmentsQueries.selectByStatus(
                                listOf("error","timeout","httpError","ioError").joinToString (","),
                                queryLimit
                            ).executeAsList()
                            if (failedList.isNotEmpty()){
                                val deleted = deleteFailedDownloads(); if (deleted>0){
                                    startQueueWorker()
                                }
                            }
                        }
                    }
                }else{
                    // Some worker is still alive: only rows whose owner died are requeued.
                    val needUpdate = requeueStaleItems(); if (needUpdate>0){
                        startQueueWorker()
                    }
                }
            }

        }

    }

    /**
     * Clears categories and completed download and segment rows, posts an all-zero status, then
     * deletes the offline folder and recreates it when the delete succeeds.
     */
    fun resetOfflineStorage() {
        database.categoryQueries.removeAll()
        database.downloadQueries.deleteCompleted()
        database.downloadedSegmentsQueries.deleteCompleted()
        EventBus.post(DownloadStatusEvent(0,0,0))
        if (deleteOfflineDirectory()){
            ensureDirectory()
        }
    }

    fun ensureDirectory() {
        val directory = File(offlineDir)
        if (!directory.exists()) {
            directory.mkdirs()
        }
    }

    /**
     * Reports true when the folder does not exist, so resetOfflineStorage still recreates it.
     */
    private fun deleteOfflineDirectory(): Boolean {
        val directory = File(offlineDir)
        return if (directory.exists()) {
            directory.deleteRecursively()
        } else {
            true
        }
    }

    /**
     * Deletes the offlineDir entry named by the slug. Returns true only when it no longer
     * remains, and false when offlineDir cannot be listed.
     */
    fun removeDownload(mediaItemSlug: String): Boolean {
        // Read before the records are deleted so that, for an active item, the aggregate progress
        // can be refreshed afterward.
        val status = getDownloadInfo(mediaItemSlug)
        database.downloadQueries.deleteBySlug(mediaItemSlug)
        database.downloadedSegmentsQueries.deleteByMediaItemSlug(mediaItemSlug)
        File(offlineDir).list()?.filter { it == mediaItemSlug }?.forEach {
            File("$offlineDir/$it").deleteRecursively()
        }
        File(offlineDir).list()?.filter { it == mediaItemSlug }.let { result ->
            if (status["status"] == "active") {
                updateProgress(progress = 100)
            }
            return result?.isEmpty() ?: false
        }
    }

    /**
     * Queues a content item unless a live thread is already working on its slug, in which case it
     * returns without calling back. It saves the category and content, then dispatches on the
     * lowercased format; a null format throws.
     */
    @SuppressLint("DefaultLocale")
    fun addToQueue(
        content: ContentItem2,
        onAddToQueueCall: (error: Throwable?, state: Boolean?) -> Unit
    ) {
        if (collectRunningItems(content.cacheKey).isEmpty()) {
            content.category.saveToDatabase(context)
            content.updateDb(context)
            val lastPathSegment = Uri.parse(content.videoInfo.url).lastPathSegment
            val formatMediaFile = content.videoInfo.format!!.lowercase()

            // On error the callback gets false and every record and file of the item is removed.
            fun onResponseCall(error: Throwable?, state: Boolean?) {
                error?.let {
                    onAddToQueueCall(it, false)
                    removeDownload(content.cacheKey)
                } ?: onAddToQueueCall(null, true)
            }
            lastPathSegment?.let { lastSeg ->
                when (formatMediaFile) {
                    "hls" -> {
                        val urlWithoutLastSegment = content.videoInfo.url.substringBefore('?').replace(lastSeg, "")
                        downloadHlsPlaylist(
                            urlWithoutLastSegment,
                            lastSeg,
                            formatMediaFile,
                            content.cacheKey,
                            ::onResponseCall
                        )
                    }

                    "mp4", "mp3", "m4a" -> {
                        downloadRegularFile(
                            content.videoInfo.url,
                            lastSeg,
                            formatMediaFile,
                            content.cacheKey,
                            ::onResponseCall
                        )
                    }

                    else -> onAddToQueueCall(Error("Unknown file format"), false)
                }
            } ?:
            onAddToQueueCall(Error("Unknown file link"), false)

        }
    }

    /**
     * Returns downloaded=false when there is no record; otherwise the stored path, format, status
     * (under both "status" and "downloadStatus") and percent.
     */
    fun getDownloadInfo(slug: String): Map<String, Any?> {

        val db = database.downloadQueries.selectBySlug(slug).executeAsOneOrNull()

        val status = mutableMapOf<String, Any?>()

        if (db != null) {
            status["downloaded"] = true
            status["localFilePath"] = db.rootMediaFile
            status["formatMediaFile"] = db.formatMediaFile
            status["status"] = db.downloadStatus
            status["downloadStatus"] = db.downloadStatus
            status["downloadPercent"] = db.downloadPercent
        } else {
            status["downloaded"] = false
        }

        return status

    }

    /**
     * True when no login is required, when the user is logged in and no subscription is required,
     * or when a subscription is required and the logged-in user is subscribed or holds a valid
     * token.
     */
    fun canDownload(authService: AuthService?): Boolean {

        val config = servicesConfig

       return when{

            // It's simple; we don't need any login from the user;
            ! config.isAuthenticationRequired

            // Well, just in case the user is logged in but there is no need for a subscription.
            || config.isAuthenticationRequired
        && authService != null
        && authService.isAuthenticated
        && ! config.isSubscriptionRequired

            // Well, if the user is logged in and there is a subscription required; check if he/she is subscribed or has a valid token
            || config.isAuthenticationRequired
        && authService != null
        && authService.isAuthenticated
        && config.isSubscriptionRequired
        && (
                authService.isSubscribed
             || authService.isTokenValid
           ) -> true
            else -> false
        }
    }

    /**
     * Null when the slug has no record; otherwise true only when the stored percent equals 100.
     */
    fun isDownloadComplete(slug: String): Boolean? {
        val status = getDownloadInfo(slug)

        return when {
            status["downloaded"] == true -> status["downloadPercent"] == 100

            else -> null
        }
    }

    /**
     * Starts itself on construction; exceptions from handler are logged.
     */
    class CallbackTask(val handler: () -> Unit) : AsyncTask<Void, Void, Void>() {

        /**
         * Each new instance schedules itself on the shared pool at construction, so creating one
         * is enough to run the handler.
         */
        init { executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR) }

        override fun doInBackground(vararg params: Void?): Void? {
            try { handler.invoke() }catch (e: Exception){ logMessage("Queue task failed: ${e.message}") }; return null
        }

    }

    /**
     * Passes (failure, 0) on error and (null, length) on success, where the length is -1 when
     * unknown; exceptions in the success path are swallowed.
     */
    private class ContentLengthCallback(private val callback: (Throwable?, Long?) -> Unit) : Callback<ResponseBody> {

        override fun onFailure(call: Call<ResponseBody>, t: Throwable) { callback(t, 0L) }

        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            try {
                val contentLength = response.body()?.contentLength()
                callback(null, contentLength)
                response.body()?.close()
            } catch (_: Exception) {
            }
        }

    }

    /**
     * Removes every queue row of the slug on a pool thread; errors are ignored.
     */
    inner class DeleteSlugTask(val slug: String) : AsyncTask<Void, Void, Void>() {

        override fun doInBackground(vararg params: Void?): Void? {
            try { database.downloadedSegmentsQueries.deleteByMediaItemSlug(slug) }catch (e: Exception) { e.stackTrace }; return null
        }

    }

    /**
     * Hands the Retrofit result of one fetch to downloadFile on a pool thread, carrying the thread
     * name, item slug, optional queue row, target file and format.
     */
    private inner class DownloadCallback(

        private val threadName: String,
        private val element: String,
        private val queueId: Long?,
        private val file: File,
        private val formatMediaFile: String,
        private val progress: (e: Throwable?, Int?) -> Unit

    ) : Callback<ResponseBody> {

        /**
         * For queue rows the failure is written on a background task before the callback; a
         * Throwable that is not an Exception is wrapped in one.
         */
        override fun onFailure(call: Call<ResponseBody>, t: Throwable) { queueId?.let { CallbackTask { updateItemStatus(it, 0, t as? Exception ?: Exception(t)); progress(t, 0) } } ?: progress(t, 0) }

        /**
         * Retrofit on Android delivers callbacks on the main thread, so the body is streamed on a
         * pool thread instead.
         */
        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) { ResponseWriteTask(response).executeOnExecutor(
            AsyncTask.THREAD_POOL_EXECUTOR
        ) }

        inner class ResponseWriteTask(

            private val response: Response<ResponseBody>

        ) : AsyncTask<Void, Long, Void>() {

            override fun doInBackground(vararg voids: Void?): Void? {

                // Renames the pool thread to "<slug>-<id>" or the slug, which updateItemStatus
                // pairs with the thread id it stores, so running-thread checks can match.
                Thread.currentThread().name = threadName

                downloadFile(element, queueId, file, formatMediaFile, response.body(), progress); return null

            }

        }

    }

}
