/*
 * Stores and reads download-queue rows in the SQLite table QueueDownloadDb through a SqlDriver,
 * building on SQLDelight's TransacterImpl. Each write method runs one DELETE, INSERT or UPDATE
 * through driver.execute and then calls notifyQueries with the seven listener lists held by
 * database.downloadedSegmentsQueries, so that live Query objects registered there run again. Each
 * read method returns a SQLDelight Query that runs its SQL only when it is executed, and again on
 * every later execution, reading each cursor row by column position. The seven copy-on-write
 * listener lists, one for each kind of read, are where those Query objects register. Three
 * statements build their IN (...) list at run time from a comma-separated status string, so the
 * driver does not cache them under an identifier.
 */
package app.category.db2

import app.category.db.DownloadedSegments
import app.category.db.QueueDownloadQueries
import app.category.db.QueueDownloadRecord
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList
import app.category.db.QueueDownloadRecord.QueueDownloadRecordImpl
import app.category.db.DownloadedSegments.DownloadedSegmentsImpl

/**
 * Реализация [QueueDownloadQueries] для таблицы QueueDownloadDb.
 * После каждого изменения таблицы уведомляются все запросы к ней.
 */
class QueueDownloadQueriesImpl(
    private val database: AppDatabase,
    private val driver: SqlDriver,
) : TransacterImpl(driver), QueueDownloadQueries {

    /**
     * Removes every row of QueueDownloadDb, whatever its status.
     */
    override fun deleteAll() {
        // The numeric identifier lets the driver cache the prepared statement and reuse it on
        // later calls. With parameters = 0 there is nothing to bind, so no binder lambda is
        // passed.
        driver.execute(
            identifier = 1849031465,
            sql = "DELETE FROM QueueDownloadDb",
            parameters = 0,
        )
        // notifyQueries gathers the listener lists returned by the lambda and tells each
        // registered Query that its data changed. Inside a transaction SQLDelight holds this back
        // until commit. The notification runs even when the statement touched no rows.
        notifyQueries(1849031465) {
            database.downloadedSegmentsQueries.selectAllListeners +
                database.downloadedSegmentsQueries.selectByMediaSlugListeners +
                database.downloadedSegmentsQueries.selectByIdListeners +
                database.downloadedSegmentsQueries.downloadedSegmentsListeners +
                database.downloadedSegmentsQueries.selectQueueDownloadsListeners +
                database.downloadedSegmentsQueries.selectQueueToDownloadsListeners +
                database.downloadedSegmentsQueries.selectOlderDownloadListeners
        }
    }

    /**
     * Deletes every row whose mediaItem_slug equals the argument, which can be several rows, since
     * more than one row may share a slug. If no row matches, nothing is deleted and listeners are
     * still notified.
     */
    override fun deleteByMediaItemSlug(mediaItem_slug: String) {
        driver.execute(
            identifier = 1020326519,
            sql = """
            |DELETE FROM QueueDownloadDb
            |WHERE mediaItem_slug = ?1
            """.trimMargin(),
            parameters = 1,
        ) {
            // The binder index 1 matches the ?1 placeholder, and the string is bound as a value
            // rather than pasted into the SQL text.
            bindString(1, mediaItem_slug)
        }
        notifyQueries(1020326519) {
            database.downloadedSegmentsQueries.selectAllListeners +
                database.downloadedSegmentsQueries.selectByMediaSlugListeners +
                database.downloadedSegmentsQueries.selectByIdListeners +
                database.downloadedSegmentsQueries.downloadedSegmentsListeners +
                database.downloadedSegmentsQueries.selectQueueDownloadsListeners +
                database.downloadedSegmentsQueries.selectQueueToDownloadsListeners +
                database.downloadedSegmentsQueries.selectOlderDownloadListeners
        }
    }

    /**
     * Runs the same unfiltered DELETE as deleteAll, so it also empties the whole table; only the
     * identifier given to the driver and to notifyQueries differs.
     */
    override fun deleteCompleted() {
        driver.execute(
            identifier = 2014509312,
            sql = "DELETE FROM QueueDownloadDb",
            parameters = 0,
        )
        notifyQueries(2014509312) {
            database.downloadedSegmentsQueries.selectAllListeners +
                database.downloadedSegmentsQueries.selectByMediaSlugListeners +
                database.downloadedSegmentsQueries.selectByIdListeners +
                database.downloadedSegmentsQueries.downloadedSegmentsListeners +
                database.downloadedSegmentsQueries.selectQueueDownloadsListeners +
                database.downloadedSegmentsQueries.selectQueueToDownloadsListeners +
                database.downloadedSegmentsQueries.selectOlderDownloadListeners
        }
    }

    /**
     * Adds one queue row from the four given values. Any column not listed takes its table
     * default, or NULL if it has none.
     */
    override fun insertRecord(
        mediaItem_slug: String,
        url: String,
        localFileName: String,
        localPathFolder: String,
    ) {
        // With OR IGNORE, SQLite skips the row without raising an error if it would break a table
        // constraint, such as a uniqueness rule on one of these columns. The method then still
        // notifies listeners, even though nothing changed.
        driver.execute(
            identifier = 679251439,
            sql = """
            |INSERT OR IGNORE INTO QueueDownloadDb(
            |  mediaItem_slug,
            |
            |  url,
            |  localFileName,
            |  localPathFolder
            |) VALUES (
            |  ?1,
            |  ?2, ?3, ?4)
            """.trimMargin(),
            parameters = 4,
        ) {
            // The four bindings follow the ?1 to ?4 order of the VALUES list, which matches the
            // column list above, so reordering either list needs the other reordered too.
            bindString(1, mediaItem_slug)
            bindString(2, url)
            bindString(3, localFileName)
            bindString(4, localPathFolder)
        }
        notifyQueries(679251439) {
            database.downloadedSegmentsQueries.selectAllListeners +
                database.downloadedSegmentsQueries.selectByMediaSlugListeners +
                database.downloadedSegmentsQueries.selectByIdListeners +
                database.downloadedSegmentsQueries.downloadedSegmentsListeners +
                database.downloadedSegmentsQueries.selectQueueDownloadsListeners +
                database.downloadedSegmentsQueries.selectQueueToDownloadsListeners +
                database.downloadedSegmentsQueries.selectOlderDownloadListeners
        }
    }

    /**
     * Despite its parameters, this writes fileSize and refreshes updatedAt on every row with the
     * given mediaItem_slug, so all rows of one slug end up with the same fileSize.
     */
    override fun updateStatusById(fileSize: Long, mediaItem_slug: String) {
        // CURRENT_TIMESTAMP is taken by SQLite at execution time, as UTC text in the form
        // YYYY-MM-DD HH:MM:SS, not from the device clock through Kotlin.
        driver.execute(
            identifier = -86049922,
            sql = """
            |UPDATE QueueDownloadDb
            |SET fileSize = ?1,
            |updatedAt = CURRENT_TIMESTAMP
            |WHERE mediaItem_slug = ?2
            """.trimMargin(),
            parameters = 2,
        ) {
            // ?1 gets the size and ?2 the slug. The parameter order of the method matches the
            // placeholder numbers.
            bindLong(1, fileSize)
            bindString(2, mediaItem_slug)
        }
        notifyQueries(-86049922) {
            database.downloadedSegmentsQueries.selectAllListeners +
                database.downloadedSegmentsQueries.selectByMediaSlugListeners +
                database.downloadedSegmentsQueries.selectByIdListeners +
                database.downloadedSegmentsQueries.downloadedSegmentsListeners +
                database.downloadedSegmentsQueries.selectQueueDownloadsListeners +
                database.downloadedSegmentsQueries.selectQueueToDownloadsListeners +
                database.downloadedSegmentsQueries.selectOlderDownloadListeners
        }
    }

    /**
     * Same SET as updateStatusById, but it targets a single row by id instead of by slug.
     */
    override fun updateDownloadedBytes(fileSize: Long, id: Long) {
        driver.execute(
            identifier = 424490670,
            sql = """
            |UPDATE QueueDownloadDb
            |SET fileSize = ?1,
            |updatedAt = CURRENT_TIMESTAMP
            |WHERE id = ?2
            """.trimMargin(),
            parameters = 2,
        ) {
            bindLong(1, fileSize)
            bindLong(2, id)
        }
        notifyQueries(424490670) {
            database.downloadedSegmentsQueries.selectAllListeners +
                database.downloadedSegmentsQueries.selectByMediaSlugListeners +
                database.downloadedSegmentsQueries.selectByIdListeners +
                database.downloadedSegmentsQueries.downloadedSegmentsListeners +
                database.downloadedSegmentsQueries.selectQueueDownloadsListeners +
                database.downloadedSegmentsQueries.selectQueueToDownloadsListeners +
                database.downloadedSegmentsQueries.selectOlderDownloadListeners
        }
    }

    /**
     * Sets status and percentDownloaded on one row by id and stamps updatedAt. It does not check
     * the status text or the range of the percentage.
     */
    override fun updateProgress(status: String, percentDownloaded: Int, id: Long) {
        driver.execute(
            identifier = 1744523508,
            sql = """
            |UPDATE QueueDownloadDb
            |SET status = ?1,
            |percentDownloaded = ?2,
            |updatedAt = CURRENT_TIMESTAMP
            |WHERE id = ?3
            """.trimMargin(),
            parameters = 3,
        ) {
            bindString(1, status)
            // The Int is widened to Long because SQLite integers are bound as Long, so no value is
            // lost here. On read it is narrowed back with toInt.
            bindLong(2, percentDownloaded.toLong())
            bindLong(3, id)
        }
        notifyQueries(1744523508) {
            database.downloadedSegmentsQueries.selectAllListeners +
                database.downloadedSegmentsQueries.selectByMediaSlugListeners +
                database.downloadedSegmentsQueries.selectByIdListeners +
                database.downloadedSegmentsQueries.downloadedSegmentsListeners +
                database.downloadedSegmentsQueries.selectQueueDownloadsListeners +
                database.downloadedSegmentsQueries.selectQueueToDownloadsListeners +
                database.downloadedSegmentsQueries.selectOlderDownloadListeners
        }
    }

    /**
     * Writes only threadId (plus updatedAt) on the row with the given id; status and the counters
     * stay as they were.
     */
    override fun updateProgressById(threadId: Long, id: Long) {
        driver.execute(
            identifier = 1244902852,
            sql = """
            |UPDATE QueueDownloadDb
            |SET threadId = ?1,
            |updatedAt = CURRENT_TIMESTAMP
            |WHERE id = ?2
            """.trimMargin(),
            parameters = 2,
        ) {
            bindLong(1, threadId)
            bindLong(2, id)
        }
        notifyQueries(1244902852) {
            database.downloadedSegmentsQueries.selectAllListeners +
                database.downloadedSegmentsQueries.selectByMediaSlugListeners +
                database.downloadedSegmentsQueries.selectByIdListeners +
                database.downloadedSegmentsQueries.downloadedSegmentsListeners +
                database.downloadedSegmentsQueries.selectQueueDownloadsListeners +
                database.downloadedSegmentsQueries.selectQueueToDownloadsListeners +
                database.downloadedSegmentsQueries.selectOlderDownloadListeners
        }
    }

    /**
     * Overwrites five progress columns of one row in a single UPDATE, so a reader never sees some
     * of them from one call and the rest from another. Only the row with the given id changes.
     */
    override fun insertSnapshot(
        status: String,
        threadId: Long,
        downloadedBytes: Long,
        percentDownloaded: Int,
        errorsCount: Int,
        id: Long,
    ) {
        // The six placeholders ?1 to ?6 line up with the six bindings below, with id last,
        // matching the WHERE clause.
        driver.execute(
            identifier = 1199096231,
            sql = """
            |UPDATE QueueDownloadDb
            |SET status = ?1,
            |threadId = ?2,
            |downloadedBytes = ?3,
            |percentDownloaded = ?4,
            |errorsCount = ?5,
            |updatedAt = CURRENT_TIMESTAMP
            |WHERE id = ?6
            """.trimMargin(),
            parameters = 6,
        ) {
            bindString(1, status)
            bindLong(2, threadId)
            bindLong(3, downloadedBytes)
            // Both Int counters are widened to Long for binding. For example, percentDownloaded 57
            // and errorsCount 2 are stored as the integers 57 and 2.
            bindLong(4, percentDownloaded.toLong())
            bindLong(5, errorsCount.toLong())
            bindLong(6, id)
        }
        notifyQueries(1199096231) {
            database.downloadedSegmentsQueries.selectAllListeners +
                database.downloadedSegmentsQueries.selectByMediaSlugListeners +
                database.downloadedSegmentsQueries.selectByIdListeners +
                database.downloadedSegmentsQueries.downloadedSegmentsListeners +
                database.downloadedSegmentsQueries.selectQueueDownloadsListeners +
                database.downloadedSegmentsQueries.selectQueueToDownloadsListeners +
                database.downloadedSegmentsQueries.selectOlderDownloadListeners
        }
    }

    /**
     * Sets status and errorsCount on one row by id. The count is stored as given and is not
     * incremented here, so a caller that wants to add to it must pass the new total.
     */
    override fun updateThreadId(status: String, errorsCount: Int, id: Long) {
        driver.execute(
            identifier = 1011188945,
            sql = """
            |UPDATE QueueDownloadDb
            |SET status = ?1,
            |errorsCount = ?2,
            |updatedAt = CURRENT_TIMESTAMP
            |WHERE id = ?3
            """.trimMargin(),
            parameters = 3,
        ) {
            bindString(1, status)
            bindLong(2, errorsCount.toLong())
            bindLong(3, id)
        }
        notifyQueries(1011188945) {
            database.downloadedSegmentsQueries.selectAllListeners +
                database.downloadedSegmentsQueries.selectByMediaSlugListeners +
                database.downloadedSegmentsQueries.selectByIdListeners +
                database.downloadedSegmentsQueries.downloadedSegmentsListeners +
                database.downloadedSegmentsQueries.selectQueueDownloadsListeners +
                database.downloadedSegmentsQueries.selectQueueToDownloadsListeners +
                database.downloadedSegmentsQueries.selectOlderDownloadListeners
        }
    }

    override fun updateLocalFile(
        status: String,
        status_: String,
        errorsCount: Int,
    ) {
        // status_ is a comma-separated list; each status is bound on its own into IN (...). The
        // errorsCount bound is inclusive: with 3, rows with 0 to 3 errors get the new status.
        // updatedAt is left unchanged here, unlike the other updates.
        val statuses = status_.split(",")
        // identifier = null because the SQL text depends on how many statuses are listed, so a
        // single cached statement could not serve every call.
        driver.execute(
            identifier = null,
            sql = """
            |UPDATE QueueDownloadDb
            |SET status = ?
            |WHERE status IN ${createArguments(statuses.size)}
            |AND errorsCount <= ?
            """.trimMargin(),
            parameters = statuses.size + 2,
        ) {
            // Placeholder order is the new status first, then the listed statuses, then the error
            // bound. With status_ "A,B" and errorsCount 3, index 1 is the new status, 2 is A, 3 is
            // B and 4 is 3, for four parameters.
            bindString(1, status)
            // split does not trim, so "A, B" binds " B" with a leading space, which matches only a
            // status stored with that space.
            statuses.forEachIndexed { i, it -> bindString(i + 2, it) }
            bindLong(statuses.size + 2, errorsCount.toLong())
        }
        // The identifier given here is fixed even though the execute above was not cached, so
        // notification still works for this statement.
        notifyQueries(430541456) {
            database.downloadedSegmentsQueries.selectAllListeners +
                database.downloadedSegmentsQueries.selectByMediaSlugListeners +
                database.downloadedSegmentsQueries.selectByIdListeners +
                database.downloadedSegmentsQueries.downloadedSegmentsListeners +
                database.downloadedSegmentsQueries.selectQueueDownloadsListeners +
                database.downloadedSegmentsQueries.selectQueueToDownloadsListeners +
                database.downloadedSegmentsQueries.selectOlderDownloadListeners
        }
    }

    /**
     * Passes the record constructor as the mapper, so every row becomes a QueueDownloadRecord.
     */
    override fun selectAll(): Query<QueueDownloadRecord> = selectMapped(::QueueDownloadRecordImpl)

    /**
     * This Query overload runs the raw SELECT on every execution and registers with
     * selectAllListeners. The mapper reads columns 0 to 12 in the table's declared order, because
     * SELECT * returns them in that order. A column change in the table needs these indexes
     * changed too. Each !! throws if that column holds NULL.
     */
    override fun <T : Any> selectMapped(mapper: (
        id: Long,
        mediaItem_slug: String,
        url: String,
        localFileName: String,
        localPathFolder: String,
        threadId: Long,
        status: String,
        percentDownloaded: Int,
        downloadedBytes: Long,
        errorsCount: Int,
        fileSize: Long,
        createdAt: String,
        updatedAt: String,
    ) -> T): Query<T> = Query(657243151, selectAllListeners, driver, "QueueDownloadDb.sq", "selectAll", """
    |SELECT *
    |FROM QueueDownloadDb
    """.trimMargin()) { cursor ->
        mapper(
            cursor.getLong(0)!!,
            cursor.getString(1)!!,
            cursor.getString(2)!!,
            cursor.getString(3)!!,
            cursor.getString(4)!!,
            cursor.getLong(5)!!,
            cursor.getString(6)!!,
            cursor.getLong(7)!!.toInt(),
            cursor.getLong(8)!!,
            cursor.getLong(9)!!.toInt(),
            cursor.getLong(10)!!,
            cursor.getString(11)!!,
            cursor.getString(12)!!
        )
    }

    /**
     * Query objects add themselves here while they have listeners. The copy-on-write list lets
     * notifyQueries iterate it while other threads add or remove queries.
     */
    val selectAllListeners: MutableList<Query<*>> = copyOnWriteList()

    /**
     * Gives at most one record in practice if id is the table key, since it filters on id
     * equality.
     */
    override fun selectById(id: Long): Query<QueueDownloadRecord> = selectMappedById(id, ::QueueDownloadRecordImpl)

    /**
     * Holds id as a field so each re-execution after a notification binds the same value again.
     * Being an inner class, it uses the outer driver.
     */
    private inner class SelectByIdQuery<out T : Any>(
        @JvmField val id: Long,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(selectByIdListeners, mapper) {
        // Runs a new cursor query each time, with id bound to ?1 through the cached statement.
        override fun execute(): SqlCursor = driver.executeQuery(
            identifier = -1100257500,
            sql = """
            |SELECT *
            |FROM QueueDownloadDb
            |WHERE id = ?1
            """.trimMargin(),
            parameters = 1
        ) {
            bindLong(1, id)
        }

        // This label names the query in SQLDelight's debug and error output.
        override fun toString(): String = "QueueDownloadDb.sq:selectById"
    }

    /**
     * Maps the row in the same column order as selectMapped. Int columns are narrowed with toInt,
     * so a stored value of 3000000000 would come back as -1294967296.
     */
    override fun <T : Any> selectMappedById(id: Long, mapper: (
        id: Long,
        mediaItem_slug: String,
        url: String,
        localFileName: String,
        localPathFolder: String,
        threadId: Long,
        status: String,
        percentDownloaded: Int,
        downloadedBytes: Long,
        errorsCount: Int,
        fileSize: Long,
        createdAt: String,
        updatedAt: String,
    ) -> T): Query<T> = SelectByIdQuery(id) { cursor ->
        mapper(
            cursor.getLong(0)!!,
            cursor.getString(1)!!,
            cursor.getString(2)!!,
            cursor.getString(3)!!,
            cursor.getString(4)!!,
            cursor.getLong(5)!!,
            cursor.getString(6)!!,
            cursor.getLong(7)!!.toInt(),
            cursor.getLong(8)!!,
            cursor.getLong(9)!!.toInt(),
            cursor.getLong(10)!!,
            cursor.getString(11)!!,
            cursor.getString(12)!!
        )
    }
    /**
     * SelectByIdQuery instances register here.
     */
    val selectByIdListeners: MutableList<Query<*>> = copyOnWriteList()

    /**
     * Any number of records can come back, one for each row sharing the slug.
     */
    override fun selectBySlug(mediaItem_slug: String): Query<QueueDownloadRecord> = selectMappedRecords(mediaItem_slug, ::QueueDownloadRecordImpl)

    /**
     * Keeps the slug so that a re-run after notification queries the same slug again.
     */
    private inner class SelectByMediaSlugQuery<out T : Any>(
        @JvmField val mediaItem_slug: String,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(selectByMediaSlugListeners, mapper) {
        // The slug is bound to ?1 as a string value, so quotes or other SQL characters in it need
        // no escaping.
        override fun execute(): SqlCursor = driver.executeQuery(
            identifier = -1820707194,
            sql = """
            |SELECT *
            |FROM QueueDownloadDb
            |WHERE mediaItem_slug = ?1
            """.trimMargin(),
            parameters = 1
        ) {
            bindString(1, mediaItem_slug)
        }

        override fun toString(): String = "QueueDownloadDb.sq:selectByMediaSlug"
    }

    override fun <T : Any> selectMappedRecords(mediaItem_slug: String, mapper: (
        id: Long,
        mediaItem_slug: String,
        url: String,
        localFileName: String,
        localPathFolder: String,
        threadId: Long,
        status: String,
        percentDownloaded: Int,
        downloadedBytes: Long,
        errorsCount: Int,
        fileSize: Long,
        createdAt: String,
        updatedAt: String,
    ) -> T): Query<T> = SelectByMediaSlugQuery(mediaItem_slug) { cursor ->
        mapper(
            cursor.getLong(0)!!,
            cursor.getString(1)!!,
            cursor.getString(2)!!,
            cursor.getString(3)!!,
            cursor.getString(4)!!,
            cursor.getLong(5)!!,
            cursor.getString(6)!!,
            cursor.getLong(7)!!.toInt(),
            cursor.getLong(8)!!,
            cursor.getLong(9)!!.toInt(),
            cursor.getLong(10)!!,
            cursor.getString(11)!!,
            cursor.getString(12)!!
        )
    }
    /**
     * SelectByMediaSlugQuery instances register here.
     */
    val selectByMediaSlugListeners: MutableList<Query<*>> = copyOnWriteList()

    /**
     * The status argument may hold several comma-separated statuses, which the query splits.
     */
    override fun selectByStatus(status: String, errorsCount: Int): Query<QueueDownloadRecord> = selectMappedByStatus(status, errorsCount, ::QueueDownloadRecordImpl)

    /**
     * Keeps the raw status string and splits it anew on every execution, so the placeholder count
     * follows the stored string.
     */
    private inner class SelectQueueDownloadsQuery<out T : Any>(
        @JvmField val status: String,
        @JvmField val errorsCount: Int,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(selectQueueDownloadsListeners, mapper) {
        // status is a comma-separated list; each status is bound on its own into IN (...). The
        // errorsCount bound is inclusive.
        override fun execute(): SqlCursor = status.split(",").let { statuses -> driver.executeQuery(
            identifier = null,
            sql = """
            |SELECT *
            |FROM QueueDownloadDb
            |WHERE status IN ${createArguments(statuses.size)}
            |AND errorsCount <= ?
            """.trimMargin(),
            parameters = statuses.size + 1
        ) {
            // Statuses take indexes 1 to n in list order. For "A,B,C" that is 1, 2 and 3.
            statuses.forEachIndexed { i, it -> bindString(i + 1, it) }
            // The error bound takes the index after the last status, which is 4 in the
            // three-status example, matching parameters = n + 1.
            bindLong(statuses.size + 1, errorsCount.toLong())
        } }

        override fun toString(): String = "QueueDownloadDb.sq:selectQueueDownloads"
    }

    /**
     * Uses the same row mapping as the other full-row selects and only adds the filtered query
     * class.
     */
    override fun <T : Any> selectMappedByStatus(
        status: String,
        errorsCount: Int,
        mapper: (
            id: Long,
            mediaItem_slug: String,
            url: String,
            localFileName: String,
            localPathFolder: String,
            threadId: Long,
            status: String,
            percentDownloaded: Int,
            downloadedBytes: Long,
            errorsCount: Int,
            fileSize: Long,
            createdAt: String,
            updatedAt: String,
        ) -> T,
    ): Query<T> = SelectQueueDownloadsQuery(status, errorsCount) { cursor ->
        mapper(
            cursor.getLong(0)!!,
            cursor.getString(1)!!,
            cursor.getString(2)!!,
            cursor.getString(3)!!,
            cursor.getString(4)!!,
            cursor.getLong(5)!!,
            cursor.getString(6)!!,
            cursor.getLong(7)!!.toInt(),
            cursor.getLong(8)!!,
            cursor.getLong(9)!!.toInt(),
            cursor.getLong(10)!!,
            cursor.getString(11)!!,
            cursor.getString(12)!!
        )
    }
    /**
     * SelectQueueDownloadsQuery instances register here.
     */
    val selectQueueDownloadsListeners: MutableList<Query<*>> = copyOnWriteList()

    /**
     * Unlike selectByStatus, this matches one exact status. A comma in the argument is not split
     * and is compared as literal text.
     */
    override fun selectRecord(
        status: String,
        errorsCount: Int,
    ): Query<QueueDownloadRecord> = selectMappedRecord(status, errorsCount, ::QueueDownloadRecordImpl)

    /**
     * The fixed SQL lets this query be cached under a constant identifier, unlike the IN-list
     * variant.
     */
    private inner class SelectQueueToDownloadsQuery<out T : Any>(
        @JvmField val status: String,
        @JvmField val errorsCount: Int,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(selectQueueToDownloadsListeners, mapper) {
        // Rows qualify when status matches exactly and errorsCount is at most the bound. With a
        // bound of 0, only rows without errors are returned.
        override fun execute(): SqlCursor = driver.executeQuery(
            identifier = -1464664271,
            sql = """
            |SELECT *
            |FROM QueueDownloadDb
            |WHERE status = ?1
            |AND errorsCount <= ?2
            """.trimMargin(),
            parameters = 2
        ) {
            // ?1 gets the status text and ?2 the error bound widened to Long.
            bindString(1, status)
            bindLong(2, errorsCount.toLong())
        }

        override fun toString(): String = "QueueDownloadDb.sq:selectQueueToDownloads"
    }

    /**
     * Maps rows the same way as selectMapped, with columns 0 to 12 in table order.
     */
    override fun <T : Any> selectMappedRecord(
        status: String,
        errorsCount: Int,
        mapper: (
            id: Long,
            mediaItem_slug: String,
            url: String,
            localFileName: String,
            localPathFolder: String,
            threadId: Long,
            status: String,
            percentDownloaded: Int,
            downloadedBytes: Long,
            errorsCount: Int,
            fileSize: Long,
            createdAt: String,
            updatedAt: String,
        ) -> T,
    ): Query<T> = SelectQueueToDownloadsQuery(status, errorsCount) { cursor ->
        mapper(
            cursor.getLong(0)!!,
            cursor.getString(1)!!,
            cursor.getString(2)!!,
            cursor.getString(3)!!,
            cursor.getString(4)!!,
            cursor.getLong(5)!!,
            cursor.getString(6)!!,
            cursor.getLong(7)!!.toInt(),
            cursor.getLong(8)!!,
            cursor.getLong(9)!!.toInt(),
            cursor.getLong(10)!!,
            cursor.getString(11)!!,
            cursor.getString(12)!!
        )
    }
    /**
     * SelectQueueToDownloadsQuery instances register here.
     */
    val selectQueueToDownloadsListeners: MutableList<Query<*>> = copyOnWriteList()

    /**
     * Wraps the aggregate totals for one slug into a DownloadedSegments value.
     */
    override fun selectCounts(mediaItem_slug: String): Query<DownloadedSegments> = selectMappedBySlug(mediaItem_slug, ::DownloadedSegmentsImpl)

    private inner class DownloadedSegmentsQuery<out T : Any>(
        @JvmField val mediaItem_slug: String,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(downloadedSegmentsListeners, mapper) {
        // This aggregate has no GROUP BY, so it always returns exactly one row. For a slug with no
        // rows, totalSegments is 0 and both sums are NULL, which selectMappedBySlug reads as 0.
        // With several rows, totalFileSize and totalDownloaded add up the values of every row
        // sharing the slug.
        override fun execute(): SqlCursor = driver.executeQuery(
            identifier = -57339363,
            sql = """
            |SELECT count(*) AS totalSegments,
            |sum(fileSize) AS totalFileSize,
            |sum(downloadedBytes) AS totalDownloaded
            |FROM QueueDownloadDb
            |WHERE mediaItem_slug = ?1
            |LIMIT 1
            """.trimMargin(),
            parameters = 1
        ) {
            bindString(1, mediaItem_slug)
        }

        override fun toString(): String = "QueueDownloadDb.sq:downloadedSegments"
    }

    /**
     * count(*) is never NULL, so the !! on column 0 holds. The sums fall back to 0L when no row
     * matches. For two rows with fileSize 100 and 250 and downloadedBytes 40 and 0, the result is
     * 2, 350 and 40.
     */
    override fun <T : Any> selectMappedBySlug(mediaItem_slug: String, mapper: (
        totalSegments: Long,
        totalFileSize: Long,
        totalDownloaded: Long,
    ) -> T): Query<T> = DownloadedSegmentsQuery(mediaItem_slug) { cursor ->
        mapper(
            cursor.getLong(0)!!,
            cursor.getLong(1) ?: 0L,
            cursor.getLong(2) ?: 0L
        )
    }
    /**
     * DownloadedSegmentsQuery instances register here.
     */
    val downloadedSegmentsListeners: MutableList<Query<*>> = copyOnWriteList()

    /**
     * The Query reads column 0 of the single selected column, createdAt, as a non-null string; a
     * NULL there makes the !! throw.
     */
    override fun selectLocalFileNameBySlug(status: String): Query<String> = SelectOlderDownloadQuery(status) { cursor ->
        cursor.getString(0)!!
    }

    /**
     * Keeps the comma-separated status string and splits it on every execution, like
     * SelectQueueDownloadsQuery.
     */
    private inner class SelectOlderDownloadQuery<out T : Any>(
        @JvmField val status: String,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(selectOlderDownloadListeners, mapper) {
        /**
         * ORDER BY createdAt ASC with LIMIT 1 picks the earliest createdAt among rows whose status
         * is in the list. If no row matches, the result is empty, so callers must allow for zero
         * rows.
         */
        override fun execute(): SqlCursor = status.split(",").let { statuses -> driver.executeQuery(
            identifier = null,
            sql = """
            |SELECT createdAt
            |FROM QueueDownloadDb
            |WHERE status IN ${createArguments(statuses.size)}
            |ORDER BY createdAt ASC
            |LIMIT 1
            """.trimMargin(),
            parameters = statuses.size
        ) {
            // Statuses fill indexes 1 to n, and no other parameter follows, so parameters equals
            // statuses.size.
            statuses.forEachIndexed { i, it -> bindString(i + 1, it) }
        } }

        override fun toString(): String = "QueueDownloadDb.sq:selectOlderDownload"
    }
    /**
     * SelectOlderDownloadQuery instances register here.
     */
    val selectOlderDownloadListeners: MutableList<Query<*>> = copyOnWriteList()
}
