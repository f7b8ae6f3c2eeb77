/*
 * Wraps a SqlDriver to read and write the MediaItemDb table of download items, turning cursor rows
 * into MediaItemDb.Impl objects and storing Kotlin Booleans as 1 or 0. Read methods return lazy
 * Query objects that run their SQL only when executed. Each kind of Query registers in one of four
 * copy-on-write listener lists: all rows, by slug, by category, and per-status totals. Every write
 * runs one statement and then calls notifyQueries with the four lists held by
 * database.downloadQueries, so any query listening there re-runs. No write opens its own
 * transaction; several writes can be grouped with TransacterImpl's transaction.
 */
package app.category.db2

import app.category.db.MediaItemDb
import app.category.db.QueueDownloadDb
import app.category.db.SelectTotalQueue
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.`internal`.copyOnWriteList
import app.category.db.SelectTotalQueue.SelectTotalQueueImpl

/**
 * Runs MediaItemDb statements; every write tells all four query lists to re-run.
 */
class MediaItemQueries(
  private val database: AppDatabase,
  private val driver: SqlDriver,
) : TransacterImpl(driver), QueueDownloadDb {
  /**
   * Listener list for selectAll queries. It is copy-on-write, so a listener can be added or
   * removed while notifyQueries iterates over it.
   */
  val mediaItemQueries: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listeners for selectBySlug results, filled by SlugQuery.
   */
  val slugQueries: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listeners for category_id lookups, filled by the CategoryQuery that selectById builds.
   */
  val categoryQueries: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listeners for per-status totals, filled by TotalQueueQuery through selectMapped and
   * selectTotal.
   */
  val totalQueueQueries: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Returns the rows whose category_id matches the argument; a null argument selects rows whose
   * category_id is NULL. The mapper reads the 47 columns of SELECT * by position, so adding or
   * moving a column shifts every later index. Each !! throws a NullPointerException if that column
   * holds NULL. A Boolean is true only for exactly 1, so a stored 2 reads as false, while column
   * 18 keeps NULL as null.
   */
  public override fun selectById(dataBaseId: Long?): Query<MediaItemDb> = CategoryQuery(dataBaseId) { cursor ->
          MediaItemDb.Impl(
            cursor.getLong(0)!!,
            cursor.getString(1)!!,
            cursor.getLong(2),
            cursor.getLong(3)!!.toInt(),
            cursor.getString(4)!!,
            cursor.getString(5)!!,
            cursor.getString(6)!!,
            cursor.getString(7)!!,
            cursor.getLong(8),
            cursor.getString(9)!!,
            cursor.getString(10)!!,
            cursor.getString(11)!!,
            cursor.getString(12)!!,
            cursor.getString(13)!!,
            cursor.getLong(14)!! == 1L,
            cursor.getString(15)!!,
            cursor.getString(16),
            cursor.getString(17)!!,
            cursor.getLong(18)?.let { it == 1L },
            cursor.getLong(19)!! == 1L,
            cursor.getLong(20)!! == 1L,
            cursor.getString(21),
            cursor.getString(22),
            cursor.getString(23)!!,
            cursor.getString(24),
            cursor.getString(25)!!,
            cursor.getLong(26)!!.toInt(),
            cursor.getString(27)!!,
            cursor.getString(28),
            cursor.getLong(29)?.toInt(),
            cursor.getString(30)!!,
            cursor.getLong(31)!! == 1L,
            cursor.getLong(32)!! == 1L,
            cursor.getString(33)!!,
            cursor.getLong(34)!! == 1L,
            cursor.getLong(35)!! == 1L,
            cursor.getString(36)!!,
            cursor.getLong(37)!! == 1L,
            cursor.getString(38)!!,
            cursor.getString(39),
            cursor.getString(40),
            cursor.getLong(41)!!,
            cursor.getString(42)!!,
            cursor.getLong(43)!!,
            cursor.getLong(44)!!.toInt(),
            cursor.getString(45)!!,
            cursor.getString(46)!!
          )
        }

  /**
   * Runs an unconditional DELETE that removes every row whatever its status, the same statement
   * deleteAll runs, under a different identifier.
   */
  public override fun deleteCompleted() {
    driver.execute(1186101346, """DELETE FROM MediaItemDb""", 0)
    notifyQueries(1186101346, {
        database.downloadQueries.mediaItemQueries + database.downloadQueries.slugQueries +
            database.downloadQueries.categoryQueries + database.downloadQueries.totalQueueQueries
    })
  }

  /**
   * Removes every row but keeps the table. All four lists are notified because any query over
   * the table can change.
   */
  public override fun deleteAll() {
    driver.execute(1020623499, """DELETE FROM MediaItemDb""", 0)
    notifyQueries(1020623499, {
        database.downloadQueries.mediaItemQueries + database.downloadQueries.slugQueries +
            database.downloadQueries.categoryQueries + database.downloadQueries.totalQueueQueries
    })
  }

  /**
   * Deletes the rows whose slug equals the argument. When none match, nothing is removed, but all
   * four lists are still notified and their queries re-run.
   */
  public override fun deleteBySlug(slug: String) {
    driver.execute(489252161, """
    |DELETE FROM MediaItemDb
    |WHERE slug = ?1
    """.trimMargin(), 1) {
      bindString(1, slug)
    }
    notifyQueries(489252161, {
        database.downloadQueries.mediaItemQueries + database.downloadQueries.slugQueries +
            database.downloadQueries.categoryQueries + database.downloadQueries.totalQueueQueries
    })
  }

  /**
   * Deletes the rows whose dataBaseId equals the argument. A missing id changes nothing but still
   * triggers notification.
   */
  public override fun deleteById(long: Long) {
    driver.execute(-1885522639, """
    |DELETE FROM MediaItemDb
    |WHERE dataBaseId = ?1
    """.trimMargin(), 1) {
      bindLong(1, long)
    }
    notifyQueries(-1885522639, {
        database.downloadQueries.mediaItemQueries + database.downloadQueries.slugQueries +
            database.downloadQueries.categoryQueries + database.downloadQueries.totalQueueQueries
    })
  }

  /**
   * Passes a null identifier to execute, so the driver keeps no cached statement for text that
   * differs between the IS and = forms.
   */
  public override fun removeById(category_id: Long?) {
    // A null category_id only matches with IS, so the statement is built per call
    driver.execute(null, """
    |DELETE FROM MediaItemDb
    |WHERE category_id ${ if (category_id == null) "IS" else "=" } ?1
    """.trimMargin(), 1) {
      // bindLong with null binds SQL NULL, which matches only through the IS form; with =, NULL
      // would match no row.
      bindLong(1, category_id)
    }
    notifyQueries(1595814095, {
        database.downloadQueries.mediaItemQueries + database.downloadQueries.slugQueries +
            database.downloadQueries.categoryQueries + database.downloadQueries.totalQueueQueries
    })
  }

  /**
   * Returns every row with no ORDER BY, so row order is whatever SQLite yields. On an empty table
   * executeAsList gives an empty list and executeAsOneOrNull gives null.
   */
  public override fun selectAll(): Query<MediaItemDb> = Query(-171164815, mediaItemQueries, driver, "MediaItemDb.sq", "selectAll", """
  |SELECT *
  |FROM MediaItemDb
  """.trimMargin()) { cursor ->
    MediaItemDb.Impl(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2),
      cursor.getLong(3)!!.toInt(),
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getString(6)!!,
      cursor.getString(7)!!,
      cursor.getLong(8),
      cursor.getString(9)!!,
      cursor.getString(10)!!,
      cursor.getString(11)!!,
      cursor.getString(12)!!,
      cursor.getString(13)!!,
      cursor.getLong(14)!! == 1L,
      cursor.getString(15)!!,
      cursor.getString(16),
      cursor.getString(17)!!,
      cursor.getLong(18)?.let { it == 1L },
      cursor.getLong(19)!! == 1L,
      cursor.getLong(20)!! == 1L,
      cursor.getString(21),
      cursor.getString(22),
      cursor.getString(23)!!,
      cursor.getString(24),
      cursor.getString(25)!!,
      cursor.getLong(26)!!.toInt(),
      cursor.getString(27)!!,
      cursor.getString(28),
      cursor.getLong(29)?.toInt(),
      cursor.getString(30)!!,
      cursor.getLong(31)!! == 1L,
      cursor.getLong(32)!! == 1L,
      cursor.getString(33)!!,
      cursor.getLong(34)!! == 1L,
      cursor.getLong(35)!! == 1L,
      cursor.getString(36)!!,
      cursor.getLong(37)!! == 1L,
      cursor.getString(38)!!,
      cursor.getString(39),
      cursor.getString(40),
      cursor.getLong(41)!!,
      cursor.getString(42)!!,
      cursor.getLong(43)!!,
      cursor.getLong(44)!!.toInt(),
      cursor.getString(45)!!,
      cursor.getString(46)!!
    )
  }

  /**
   * Uses the same positional mapper as selectAll. Several rows can match one slug unless the
   * schema makes slug unique, and executeAsOne throws when zero or more than one row comes back.
   */
  public override fun selectBySlug(slug: String): Query<MediaItemDb> = SlugQuery(slug) { cursor ->
          MediaItemDb.Impl(
            cursor.getLong(0)!!,
            cursor.getString(1)!!,
            cursor.getLong(2),
            cursor.getLong(3)!!.toInt(),
            cursor.getString(4)!!,
            cursor.getString(5)!!,
            cursor.getString(6)!!,
            cursor.getString(7)!!,
            cursor.getLong(8),
            cursor.getString(9)!!,
            cursor.getString(10)!!,
            cursor.getString(11)!!,
            cursor.getString(12)!!,
            cursor.getString(13)!!,
            cursor.getLong(14)!! == 1L,
            cursor.getString(15)!!,
            cursor.getString(16),
            cursor.getString(17)!!,
            cursor.getLong(18)?.let { it == 1L },
            cursor.getLong(19)!! == 1L,
            cursor.getLong(20)!! == 1L,
            cursor.getString(21),
            cursor.getString(22),
            cursor.getString(23)!!,
            cursor.getString(24),
            cursor.getString(25)!!,
            cursor.getLong(26)!!.toInt(),
            cursor.getString(27)!!,
            cursor.getString(28),
            cursor.getLong(29)?.toInt(),
            cursor.getString(30)!!,
            cursor.getLong(31)!! == 1L,
            cursor.getLong(32)!! == 1L,
            cursor.getString(33)!!,
            cursor.getLong(34)!! == 1L,
            cursor.getLong(35)!! == 1L,
            cursor.getString(36)!!,
            cursor.getLong(37)!! == 1L,
            cursor.getString(38)!!,
            cursor.getString(39),
            cursor.getString(40),
            cursor.getLong(41)!!,
            cursor.getString(42)!!,
            cursor.getLong(43)!!,
            cursor.getLong(44)!!.toInt(),
            cursor.getString(45)!!,
            cursor.getString(46)!!
          )
        }

  /**
   * Counts rows per downloadStatus where createdAt is at or after the argument, then hands each
   * group to mapper. The comparison is on text, so it follows time order only when both sides
   * share a sortable format, such as the one CURRENT_TIMESTAMP writes. For example, three matching
   * rows with statuses A, A and B yield (A, 2) and (B, 1). A status with no matching rows is
   * absent rather than counted as 0.
   */
  public override fun <T : Any> selectMapped(createdAt: String, mapper: (
    downloadStatus: String,
    total: Long,
  ) -> T): Query<T> = TotalQueueQuery(createdAt) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!
    )
  }

  /**
   * Same SQL as selectMapped with a fixed mapper, so its results also register in
   * totalQueueQueries.
   */
  public override fun selectTotal(createdAt: String): Query<SelectTotalQueue> = selectMapped(createdAt) { downloadStatus, total ->
    SelectTotalQueueImpl(
      downloadStatus = downloadStatus,
      total = total
    )
  }

  /**
   * INSERT OR IGNORE skips, without error, a row that would break a UNIQUE, NOT NULL or other
   * constraint, and leaves any existing row as it was rather than updating it. Unlisted columns,
   * such as downloadStatus, downloadedBytes, rootMediaFile and mediaFileSize, get the table's
   * defaults. Listeners are notified whether or not a row was added.
   */
  public override fun updateRecord(
    slug: String,
    category_id: Long?,
    index_db: Int,
    id: String,
    title: String,
    description: String,
    formattedDetails: String,
    pubDate: Long?,
    contentCreator: String,
    cellThumbnail: String,
    featuredCellThumbnail: String,
    springboardPoster: String,
    springboardBackground: String,
    locked: Boolean,
    brand: String,
    tags: String?,
    additionalDetails: String,
    savedInUserLibrary: Boolean?,
    isDownloadable: Boolean,
    isCover: Boolean,
    socialInteraction: String?,
    thirdParty: String?,
    subtitle: String,
    videoInfo: String?,
    rating: String,
    yearReleased: Int,
    director: String,
    cast: String?,
    num: Int?,
    captionsUrl: String,
    live: Boolean,
    isLongForm: Boolean,
    program: String,
    loop: Boolean,
    shuffle: Boolean,
    deepLinkId: String,
    isFavorite: Boolean,
    streamId: String,
  ) {
    driver.execute(-313386547, """
    |INSERT OR IGNORE INTO MediaItemDb(
    |  slug,
    |  category_id,
    |
    |  index_db,
    |  id,
    |  title,
    |  description,
    |  formattedDetails,
    |  pubDate,
    |  contentCreator,
    |  cellThumbnail,
    |  featuredCellThumbnail,
    |  springboardPoster,
    |  springboardBackground,
    |  locked,
    |  brand,
    |  tags,
    |  additionalDetails,
    |  savedInUserLibrary,
    |  isDownloadable,
    |  isCover,
    |
    |  socialInteraction,
    |  thirdParty,
    |  subtitle,
    |  videoInfo,
    |
    |  rating,
    |  yearReleased,
    |  director,
    |  cast,
    |  num,
    |
    |  captionsUrl,
    |  live,
    |  isLongForm,
    |  program,
    |  loop,
    |  shuffle,
    |  deepLinkId,
    |  isFavorite,
    |  streamId
    |) VALUES (?1, ?2,
    |          ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12, ?13, ?14, ?15, ?16, ?17, ?18, ?19, ?20,
    |          ?21, ?22, ?23, ?24,
    |          ?25, ?26, ?27, ?28, ?29,
    |          ?30, ?31, ?32, ?33, ?34, ?35, ?36, ?37, ?38)
    """.trimMargin(), 38) {
      // Each bind index must match its ?n placeholder and its place in the column list, so adding
      // a column means renumbering all three.
      bindString(1, slug)
      bindLong(2, category_id)
      bindLong(3, index_db.toLong())
      bindString(4, id)
      bindString(5, title)
      bindString(6, description)
      bindString(7, formattedDetails)
      bindLong(8, pubDate)
      bindString(9, contentCreator)
      bindString(10, cellThumbnail)
      bindString(11, featuredCellThumbnail)
      bindString(12, springboardPoster)
      bindString(13, springboardBackground)
      // Booleans are stored as 1 or 0, the form the mappers read back with == 1L.
      bindLong(14, if (locked) 1L else 0L)
      bindString(15, brand)
      bindString(16, tags)
      bindString(17, additionalDetails)
      // The nullable Boolean keeps three states: null binds SQL NULL, true binds 1 and false binds
      // 0.
      bindLong(18, if (savedInUserLibrary == null) null else if (savedInUserLibrary) 1L else 0L)
      bindLong(19, if (isDownloadable) 1L else 0L)
      bindLong(20, if (isCover) 1L else 0L)
      bindString(21, socialInteraction)
      bindString(22, thirdParty)
      bindString(23, subtitle)
      bindString(24, videoInfo)
      bindString(25, rating)
      bindLong(26, yearReleased.toLong())
      bindString(27, director)
      bindString(28, cast)
      bindLong(29, num?.toLong())
      bindString(30, captionsUrl)
      bindLong(31, if (live) 1L else 0L)
      bindLong(32, if (isLongForm) 1L else 0L)
      bindString(33, program)
      bindLong(34, if (loop) 1L else 0L)
      bindLong(35, if (shuffle) 1L else 0L)
      bindString(36, deepLinkId)
      bindLong(37, if (isFavorite) 1L else 0L)
      bindString(38, streamId)
    }
    notifyQueries(-313386547, {
        database.downloadQueries.mediaItemQueries + database.downloadQueries.slugQueries +
            database.downloadQueries.categoryQueries + database.downloadQueries.totalQueueQueries
    })
  }

  /**
   * Sets both file paths for rows with this slug and stamps updatedAt with SQLite's
   * CURRENT_TIMESTAMP, which is UTC text. A null argument writes NULL and clears that path. An
   * unknown slug updates nothing.
   */
  public override fun updateLocalFile(
    rootMediaFile: String?,
    formatMediaFile: String?,
    slug: String,
  ) {
    driver.execute(-608800911, """
    |UPDATE MediaItemDb
    |SET rootMediaFile = ?1,
    |formatMediaFile = ?2,
    |updatedAt = CURRENT_TIMESTAMP
    |WHERE slug = ?3
    """.trimMargin(), 3) {
      bindString(1, rootMediaFile)
      bindString(2, formatMediaFile)
      bindString(3, slug)
    }
    notifyQueries(-608800911, {
        database.downloadQueries.mediaItemQueries + database.downloadQueries.slugQueries +
            database.downloadQueries.categoryQueries + database.downloadQueries.totalQueueQueries
    })
  }

  /**
   * Changes only mediaFileSize and updatedAt. Download status and progress stay as they were;
   * insertRecord sets them.
   */
  public override fun updateStatus(mediaFileSize: Long, slug: String) {
    driver.execute(-1577520486, """
    |UPDATE MediaItemDb
    |SET mediaFileSize = ?1,
    |updatedAt = CURRENT_TIMESTAMP
    |WHERE slug = ?2
    """.trimMargin(), 2) {
      bindLong(1, mediaFileSize)
      bindString(2, slug)
    }
    notifyQueries(-1577520486, {
        database.downloadQueries.mediaItemQueries + database.downloadQueries.slugQueries +
            database.downloadQueries.categoryQueries + database.downloadQueries.totalQueueQueries
    })
  }

  /**
   * Writes progress with an UPDATE on rows with this slug, so the row must already exist, for
   * example through updateRecord; for an unknown slug nothing is written. The downloadStatus text
   * stored here is what selectMapped groups by.
   */
  public override fun insertRecord(
    downloadStatus: String,
    downloadedBytes: Long,
    downloadPercent: Int,
    slug: String,
  ) {
    driver.execute(585863045, """
    |UPDATE MediaItemDb
    |SET downloadStatus = ?1,
    |downloadedBytes = ?2,
    |downloadPercent = ?3,
    |updatedAt = CURRENT_TIMESTAMP
    |WHERE slug = ?4
    """.trimMargin(), 4) {
      bindString(1, downloadStatus)
      bindLong(2, downloadedBytes)
      bindLong(3, downloadPercent.toLong())
      bindString(4, slug)
    }
    notifyQueries(585863045, {
        database.downloadQueries.mediaItemQueries + database.downloadQueries.slugQueries +
            database.downloadQueries.categoryQueries + database.downloadQueries.totalQueueQueries
    })
  }

  /**
   * Registers in categoryQueries, so each write's notification reaches it. Every execute re-reads
   * the table with the captured categoryId.
   */
  private inner class CategoryQuery<out T : Any>(
    @JvmField
    val categoryId: Long?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(categoryQueries, mapper) {
    // A null category_id only matches with IS, so the statement is built per call
    public override fun execute(): SqlCursor = driver.executeQuery(null, """
    |SELECT *
    |FROM MediaItemDb
    |WHERE category_id ${ if (categoryId == null) "IS" else "=" } ?1
    """.trimMargin(), 1) {
      bindLong(1, categoryId)
    }

    /**
     * Label shown when the query is printed, such as in logs.
     */
    public override fun toString(): String = "MediaItemDb.sq:selectByCategoryId"
  }

  /**
   * Registers in slugQueries. Its SQL text is fixed, unlike CategoryQuery's, so it passes a
   * non-null identifier that the driver can cache against.
   */
  private inner class SlugQuery<out T : Any>(
    @JvmField
    val slug: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(slugQueries, mapper) {
    public override fun execute(): SqlCursor = driver.executeQuery(-1004825646, """
    |SELECT *
    |FROM MediaItemDb
    |WHERE slug = ?1
    """.trimMargin(), 1) {
      bindString(1, slug)
    }

    public override fun toString(): String = "MediaItemDb.sq:selectBySlug"
  }

  /**
   * Grouped count query registered in totalQueueQueries. Its cursor has two columns, the status
   * text at 0 and the count at 1, which selectMapped reads in that order.
   */
  private inner class TotalQueueQuery<out T : Any>(
    @JvmField
    val createdAt: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(totalQueueQueries, mapper) {
    public override fun execute(): SqlCursor = driver.executeQuery(-772912035, """
    |SELECT downloadStatus, COUNT(*) AS total
    |FROM MediaItemDb
    |WHERE createdAt >= ?1
    |GROUP BY downloadStatus
    """.trimMargin(), 1) {
      bindString(1, createdAt)
    }

    public override fun toString(): String = "MediaItemDb.sq:selectTotalQueue"
  }
}
