/*
 * Reads and writes rows of the CategoryDb table through a SqlDriver and turns each result row into
 * a Category.CategoryDbImpl. The select methods return lazy Query objects. Their mapper lambdas
 * read columns by position, so they rely on SELECT * giving columns in table order. Each write
 * runs its SQL and then calls notifyQueries with all three listener lists, so every query made
 * here (all rows, by dataBaseId or by slug) re-runs after a delete or insert. Two inner Query
 * subclasses each hold one filter argument and register in their own list.
 */
package app.category.db2

import app.category.db.Category
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

/**
 * Extends TransacterImpl, which supplies transactions and notifyQueries; the same driver runs the
 * statements here and backs those transactions.
 */
class CategoryQueries(private val database: AppDatabase, private val driver: SqlDriver) : TransacterImpl(driver), app.category.db.CategoryQueries {
    /**
     * Listener list for every selectAll query; as a copy-on-write list, a notification walks a
     * snapshot while listeners are added or removed.
     */
    val allQueries: MutableList<Query<*>> = copyOnWriteList()
    /**
     * Listener list shared by every SelectById, which filters on the dataBaseId column.
     */
    val byIdQueries: MutableList<Query<*>> = copyOnWriteList()
    /**
     * Listener list shared by every SelectBySlug, which filters on the slug column.
     */
    val bySlugQueries: MutableList<Query<*>> = copyOnWriteList()

    /**
     * Removes every row but keeps the table, as removeAll does.
     */
    override fun clear(){
        // Delegating means clear and removeAll share one statement and one notification.
        removeAll()
    }

    /**
     * Each call builds a new Query on the shared allQueries list; the SQL runs only when the
     * result is executed, not here.
     */
    override fun selectAll(): Query<Category> {
        // The trailing lambda is the mapper, called once per row. Columns read with !! throw
        // NullPointerException when NULL. savedInUserLibrary maps NULL to null, 1 to true and any
        // other number, such as 0 or 2, to false; each other flag maps only 1 to true. pubDate,
        // groupDb and nextPage may be null. indexDb is narrowed with toInt, so a stored 2147483648
        // becomes -2147483648.
        return Query(
            identifier = -94090132,
            queries = allQueries,
            driver = driver,
            fileName = "CategoryDb.sq",
            label = "selectAll",
            query = """SELECT *
FROM CategoryDb"""
        ) { cursor ->
            Category.CategoryDbImpl(
                dataBaseId = cursor.getLong(0)!!,
                slug = cursor.getString(1)!!,
                indexDb = cursor.getLong(2)!!.toInt(),
                id = cursor.getString(3)!!,
                title = cursor.getString(4)!!,
                description = cursor.getString(5)!!,
                formattedDetails = cursor.getString(6)!!,
                savedInUserLibrary = cursor.getLong(7)?.let { it == 1L },
                additionalDetails = cursor.getString(8)!!,
                brand = cursor.getString(9)!!,
                pubDate = cursor.getLong(10),
                contentCreator = cursor.getString(11)!!,
                cellThumbnail = cursor.getString(12)!!,
                featuredCellThumbnail = cursor.getString(13)!!,
                springboardPoster = cursor.getString(14)!!,
                springboardBackground = cursor.getString(15)!!,
                isLocked = cursor.getLong(16)!! == 1L,
                graphQuery = cursor.getString(17)!!,
                isFavorite = cursor.getLong(18)!! == 1L,
                isDownloadable = cursor.getLong(19)!! == 1L,
                type = cursor.getString(20)!!,
                isFeatured = cursor.getLong(21)!! == 1L,
                isLive = cursor.getLong(22)!! == 1L,
                isSeries = cursor.getLong(23)!! == 1L,
                isCustom = cursor.getLong(24)!! == 1L,
                groupDb = cursor.getString(25),
                nextPage = cursor.getString(26),
                hasNextPage = cursor.getLong(27)!! == 1L,
                createdAt = cursor.getString(28)!!,
                updatedAt = cursor.getString(29)!!
            )
        }
    }

    /**
     * Deletes every row with one unconditional statement; on an empty table nothing changes, but
     * listeners are still notified.
     */
    override fun removeAll(){
        driver.execute(
            identifier = 1263176029,
            sql = """DELETE FROM CategoryDb""",
            parameters = 0
        )
        // All three lists are notified because removing rows can change every select result;
        // inside a transaction, TransacterImpl holds the notification until the transaction
        // commits.
        notifyQueries(1263176029) {
            database.categoryQueries.allQueries + database.categoryQueries.byIdQueries +
                database.categoryQueries.bySlugQueries
        }
    }

    /**
     * The statement matches the slug column, so every row with that slug is removed; a slug with
     * no match deletes nothing but still notifies.
     */
    override fun deleteById(slug: String){
        driver.execute(
            identifier = -1186369946,
            sql = """DELETE FROM CategoryDb
WHERE slug = ?1""",
            parameters = 1
        ) {
            bindString(1, slug)
        }
        // The lists are taken from database.categoryQueries when the notification runs, the same
        // set every other write here uses.
        notifyQueries(-1186369946) {
            database.categoryQueries.allQueries + database.categoryQueries.byIdQueries +
                database.categoryQueries.bySlugQueries
        }

    }

    /**
     * Returns a SelectBySlug, so the filter is on slug and the query registers in bySlugQueries;
     * its mapper matches selectAll's column for column.
     */
    override fun selectById(slug: String): Query<Category> {
        return SelectBySlug(slug) { cursor ->
            Category.CategoryDbImpl(
                dataBaseId = cursor.getLong(0)!!,
                slug = cursor.getString(1)!!,
                indexDb = cursor.getLong(2)!!.toInt(),
                id = cursor.getString(3)!!,
                title = cursor.getString(4)!!,
                description = cursor.getString(5)!!,
                formattedDetails = cursor.getString(6)!!,
                savedInUserLibrary = cursor.getLong(7)?.let { it == 1L },
                additionalDetails = cursor.getString(8)!!,
                brand = cursor.getString(9)!!,
                pubDate = cursor.getLong(10),
                contentCreator = cursor.getString(11)!!,
                cellThumbnail = cursor.getString(12)!!,
                featuredCellThumbnail = cursor.getString(13)!!,
                springboardPoster = cursor.getString(14)!!,
                springboardBackground = cursor.getString(15)!!,
                isLocked = cursor.getLong(16)!! == 1L,
                graphQuery = cursor.getString(17)!!,
                isFavorite = cursor.getLong(18)!! == 1L,
                isDownloadable = cursor.getLong(19)!! == 1L,
                type = cursor.getString(20)!!,
                isFeatured = cursor.getLong(21)!! == 1L,
                isLive = cursor.getLong(22)!! == 1L,
                isSeries = cursor.getLong(23)!! == 1L,
                isCustom = cursor.getLong(24)!! == 1L,
                groupDb = cursor.getString(25),
                nextPage = cursor.getString(26),
                hasNextPage = cursor.getLong(27)!! == 1L,
                createdAt = cursor.getString(28)!!,
                updatedAt = cursor.getString(29)!!
            )
        }
    }

    /**
     * Wraps SelectById, which filters on the numeric dataBaseId column and registers in
     * byIdQueries.
     */
    override fun selectByDataBaseId(dataBaseId: Long): Query<Category> {
        // Same positional mapper as the other two selects; a change to the table's columns must be
        // made in all three.
        return SelectById(dataBaseId) { cursor ->
            Category.CategoryDbImpl(
                dataBaseId = cursor.getLong(0)!!,
                slug = cursor.getString(1)!!,
                indexDb = cursor.getLong(2)!!.toInt(),
                id = cursor.getString(3)!!,
                title = cursor.getString(4)!!,
                description = cursor.getString(5)!!,
                formattedDetails = cursor.getString(6)!!,
                savedInUserLibrary = cursor.getLong(7)?.let { it == 1L },
                additionalDetails = cursor.getString(8)!!,
                brand = cursor.getString(9)!!,
                pubDate = cursor.getLong(10),
                contentCreator = cursor.getString(11)!!,
                cellThumbnail = cursor.getString(12)!!,
                featuredCellThumbnail = cursor.getString(13)!!,
                springboardPoster = cursor.getString(14)!!,
                springboardBackground = cursor.getString(15)!!,
                isLocked = cursor.getLong(16)!! == 1L,
                graphQuery = cursor.getString(17)!!,
                isFavorite = cursor.getLong(18)!! == 1L,
                isDownloadable = cursor.getLong(19)!! == 1L,
                type = cursor.getString(20)!!,
                isFeatured = cursor.getLong(21)!! == 1L,
                isLive = cursor.getLong(22)!! == 1L,
                isSeries = cursor.getLong(23)!! == 1L,
                isCustom = cursor.getLong(24)!! == 1L,
                groupDb = cursor.getString(25),
                nextPage = cursor.getString(26),
                hasNextPage = cursor.getLong(27)!! == 1L,
                createdAt = cursor.getString(28)!!,
                updatedAt = cursor.getString(29)!!
            )
        }
    }

    /**
     * Removes rows whose dataBaseId equals the argument; no match leaves the table unchanged, but
     * listeners are still notified.
     */
    override fun deleteByDataBaseId(dataBaseId: Long) {
        driver.execute(
            identifier = 503792534,
            sql = """DELETE FROM CategoryDb
WHERE dataBaseId = ?1""",
            parameters = 1
        ) {
            bindLong(1, dataBaseId)
        }
        notifyQueries(503792534) {
            database.categoryQueries.allQueries + database.categoryQueries.byIdQueries +
                database.categoryQueries.bySlugQueries
        }
    }



    /**
     * dataBaseId, createdAt and updatedAt are absent from the column list, so the table definition
     * supplies their values.
     */
    override fun insert(
        slug: String,
        indexDb: Int,
        id: String,
        title: String,
        description: String,
        formattedDetails: String,
        savedInUserLibrary: Boolean?,
        additionalDetails: String,
        brand: String,
        pubDate: Long?,
        contentCreator: String,
        cellThumbnail: String,
        featuredCellThumbnail: String,
        springboardPoster: String,
        springboardBackground: String,
        locked: Boolean,
        graphQuery: String,
        isFavorite: Boolean,
        isDownloadable: Boolean,
        type: String,
        isFeatured: Boolean,
        isLive: Boolean,
        isSeries: Boolean,
        isCustom: Boolean,
        groupDb: String?,
        nextPage: String?,
        hasNextPage: Boolean
    ){
        // With INSERT OR IGNORE, SQLite skips without error a row that would break a constraint of
        // the table, so a repeated insert leaves the existing row as it was; notifyQueries below
        // runs either way.
        driver.execute(
            identifier = 2145723058,
            sql = """INSERT OR IGNORE INTO CategoryDb(
  slug,

  index_db,
  id,
  title,
  description,
  formattedDetails,
  savedInUserLibrary,
  additionalDetails,
  brand,
  pubDate,
  contentCreator,
  cellThumbnail,
  featuredCellThumbnail,
  springboardPoster,
  springboardBackground,
  locked,
  graphQuery,
  isFavorite,
  isDownloadable,

  type,
  isFeatured,
  isLive,
  isSeries,
  isCustom,

  group_db,
  nextPage,
  hasNextPage
) VALUES (?1,
          ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12, ?13, ?14, ?15, ?16, ?17, ?18, ?19,
          ?20, ?21, ?22, ?23, ?24,
          ?25, ?26, ?27)""",
            parameters = 27
        ) {
            // Booleans are stored as 1/0.
            bindString(1, slug)
            // Parameter numbers follow the column list order, ?1 for slug through ?27 for
            // hasNextPage; moving a column in the SQL means renumbering these binds.
            bindLong(2, indexDb.toLong())
            bindString(3, id)
            bindString(4, title)
            bindString(5, description)
            bindString(6, formattedDetails)
            // Null is bound as SQL NULL, so savedInUserLibrary keeps three states (NULL, 0 and 1),
            // which the mappers read back as null, false and true.
            bindLong(7, savedInUserLibrary?.let { if (it) 1L else 0L })
            bindString(8, additionalDetails)
            bindString(9, brand)
            // A null pubDate is stored as NULL, and the mappers read it back as null.
            bindLong(10, pubDate)
            bindString(11, contentCreator)
            bindString(12, cellThumbnail)
            bindString(13, featuredCellThumbnail)
            bindString(14, springboardPoster)
            bindString(15, springboardBackground)
            // The parameter named locked fills the locked column, which the mappers read at index
            // 16 into isLocked.
            bindLong(16, if (locked) 1L else 0L)
            bindString(17, graphQuery)
            bindLong(18, if (isFavorite) 1L else 0L)
            bindLong(19, if (isDownloadable) 1L else 0L)
            bindString(20, type)
            bindLong(21, if (isFeatured) 1L else 0L)
            bindLong(22, if (isLive) 1L else 0L)
            bindLong(23, if (isSeries) 1L else 0L)
            bindLong(24, if (isCustom) 1L else 0L)
            // groupDb and nextPage may be null and are then bound as NULL; the group_db column is
            // read back at index 25.
            bindString(25, groupDb)
            bindString(26, nextPage)
            bindLong(27, if (hasNextPage) 1L else 0L)

        }
        // The same three lists as the deletes are notified, since a new row can appear in any
        // select result.
        notifyQueries(2145723058) {
            database.categoryQueries.allQueries + database.categoryQueries.byIdQueries +
                database.categoryQueries.bySlugQueries
        }
    }

    /**
     * Keeps its dataBaseId so execute can run again on every notification; the Query base class
     * ties it to byIdQueries and applies the mapper.
     */
    inner class SelectById<out T : Any>(
        @JvmField val dataBaseId: Long,
        mapper: (SqlCursor) -> T
    ) : Query<T>(byIdQueries, mapper) {
        /**
         * Runs a fresh statement on each call and returns the cursor, which the base class maps
         * row by row.
         */
        override fun execute(): SqlCursor =
            driver.executeQuery(
                identifier = 1378214503,
                sql = """SELECT *
FROM CategoryDb
WHERE dataBaseId = ?1""",
                parameters = 1
            ) {
                // The stored dataBaseId is bound at ?1 on every run, so re-queries after a write
                // use the same key.
                bindLong(1, dataBaseId)
            }

        /**
         * Text shown when the query object is printed; selectByDataBaseId is the method that
         * creates this class.
         */
        override fun toString(): String = "CategoryDb.sq:selectById"
    }

    /**
     * Same shape as SelectById, but it stores a slug and listens on bySlugQueries; selectById is
     * the method that creates it.
     */
    inner class SelectBySlug<out T : Any>(
        @JvmField val slug: String,
        mapper: (SqlCursor) -> T
    ) : Query<T>(bySlugQueries, mapper) {
        override fun execute(): SqlCursor =
            driver.executeQuery(
                identifier = 1614519543,
                sql = """SELECT *
FROM CategoryDb
WHERE slug = ?1""",
                parameters = 1
            ) {
                // The stored slug is bound at ?1 on every run, so re-queries after a write filter
                // on the same slug.
                bindString(1, slug)
            }

        override fun toString(): String = "CategoryDb.sq:selectBySlug"
    }

}
