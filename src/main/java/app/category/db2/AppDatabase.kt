/*
 * Binds a SqlDriver to the CategoryDatabase interface and defines the tables it runs on. The class
 * builds three query objects at construction, each given this instance as its transacter and the
 * same driver. Schema.create lays out three tables: categories, media items that point at a
 * category row, and queued downloads that point at a media item by slug. The schema has to exist
 * on the driver before any query object touches those tables.
 */
package app.category.db2

import app.category.db.CategoryDatabase
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver

/**
 * Also inherits transaction handling from TransacterImpl over the driver passed in.
 */
class AppDatabase(
    driver: SqlDriver,
) : CategoryDatabase, TransacterImpl(driver) {
    /**
     * Built eagerly like the two properties below, so creating an AppDatabase also creates all
     * three query objects.
     */
    override val downloadQueries: MediaItemQueries = MediaItemQueries(this, driver)

    override val categoryQueries: CategoryQueries = CategoryQueries(this, driver)

    override val downloadedSegmentsQueries: QueueDownloadQueriesImpl = QueueDownloadQueriesImpl(this, driver)

    /**
     * Drivers compare version against the version stored in the database to choose between create
     * and migrate.
     */
    object Schema : SqlDriver.Schema {
        override val version: Int
            get() = 1

        override fun create(driver: SqlDriver) {
            // Every statement runs with a null identifier, so no prepared statement is cached, and
            // 0 bound parameters; trimMargin strips each line up to its '|'. IF NOT EXISTS lets
            // create run on a database that already has the table. QueueDownloadDb is created
            // before the MediaItemDb table its foreign key names, which SQLite allows because the
            // referenced table is not checked at creation. url and localFileName are UNIQUE, so a
            // second row with either value already present is rejected.
            driver.execute(null, """
                |CREATE TABLE IF NOT EXISTS QueueDownloadDb (
                |  id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
                |  mediaItem_slug TEXT NOT NULL,
                |
                |  url TEXT NOT NULL UNIQUE,
                |  localFileName TEXT NOT NULL UNIQUE,
                |  localPathFolder TEXT NOT NULL,
                |  fileSize INTEGER NOT NULL DEFAULT -1,
                |
                |  status TEXT NOT NULL DEFAULT "queue",
                |  errorsCount INTEGER NOT NULL DEFAULT 0,
                |  downloadedBytes INTEGER NOT NULL DEFAULT 0,
                |  percentDownloaded INTEGER NOT NULL DEFAULT 0,
                |  threadId INTEGER NOT NULL DEFAULT -1,
                |  createdAt TEXT NOT NULL DEFAULT CURRENT_TIMESTAMP,
                |  updatedAt TEXT NOT NULL DEFAULT CURRENT_TIMESTAMP,
                |
                |  FOREIGN KEY (mediaItem_slug) REFERENCES MediaItemDb(slug)
                |)""".trimMargin(),0)
            // CategoryDb rows are keyed by the autoincrement dataBaseId, which
            // MediaItemDb.category_id points to, while slug is a separate UNIQUE column. The only
            // nullable data columns are savedInUserLibrary, pubDate, group_db and nextPage.
            // updatedAt gets CURRENT_TIMESTAMP only on insert and changes later only if a writer
            // sets it.
            driver.execute(null, """
                |CREATE TABLE IF NOT EXISTS CategoryDb (
                |  dataBaseId INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
                |  slug TEXT NOT NULL UNIQUE,
                |
                |  index_db INTEGER NOT NULL,
                |  id TEXT NOT NULL,
                |  title TEXT NOT NULL,
                |  description TEXT NOT NULL,
                |  formattedDetails TEXT NOT NULL,
                |  savedInUserLibrary INTEGER,
                |  additionalDetails TEXT NOT NULL,
                |  brand TEXT NOT NULL,
                |  pubDate INTEGER,
                |  contentCreator TEXT NOT NULL,
                |  cellThumbnail TEXT NOT NULL,
                |  featuredCellThumbnail TEXT NOT NULL,
                |  springboardPoster TEXT NOT NULL,
                |  springboardBackground TEXT NOT NULL,
                |  locked INTEGER NOT NULL,
                |  graphQuery TEXT NOT NULL,
                |  isFavorite INTEGER NOT NULL,
                |  isDownloadable INTEGER NOT NULL,
                |
                |  type TEXT NOT NULL,
                |  isFeatured INTEGER NOT NULL,
                |  isLive INTEGER NOT NULL,
                |  isSeries INTEGER NOT NULL,
                |  isCustom INTEGER NOT NULL,
                |
                |  group_db TEXT,
                |  nextPage TEXT,
                |  hasNextPage INTEGER NOT NULL,
                |
                |  createdAt TEXT NOT NULL DEFAULT CURRENT_TIMESTAMP,
                |  updatedAt TEXT NOT NULL DEFAULT CURRENT_TIMESTAMP
                |)""".trimMargin(),0)
            // category_id is nullable, so a media item can exist with no category. slug is UNIQUE,
            // which is what allows QueueDownloadDb to use it as a foreign key target. Download
            // progress is kept here too, with downloadStatus, downloadedBytes and downloadPercent
            // defaulting to "queue", 0 and 0.
            driver.execute(null, """
                |CREATE TABLE IF NOT EXISTS MediaItemDb (
                |  dataBaseId INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
                |  slug TEXT NOT NULL UNIQUE,
                |  category_id INTEGER,
                |
                |  index_db INTEGER NOT NULL,
                |  id TEXT NOT NULL,
                |  title TEXT NOT NULL,
                |  description TEXT NOT NULL,
                |  formattedDetails TEXT NOT NULL,
                |  pubDate INTEGER,
                |  contentCreator TEXT NOT NULL,
                |  cellThumbnail TEXT NOT NULL,
                |  featuredCellThumbnail TEXT NOT NULL,
                |  springboardPoster TEXT NOT NULL,
                |  springboardBackground TEXT NOT NULL,
                |  locked INTEGER NOT NULL,
                |  brand TEXT NOT NULL,
                |  tags TEXT,
                |  additionalDetails TEXT NOT NULL,
                |  savedInUserLibrary INTEGER,
                |  isDownloadable INTEGER NOT NULL,
                |  isCover INTEGER NOT NULL,
                |
                |  socialInteraction TEXT,
                |  thirdParty TEXT,
                |  subtitle TEXT NOT NULL,
                |  videoInfo TEXT,
                |
                |  rating TEXT NOT NULL,
                |  yearReleased INTEGER NOT NULL,
                |  director TEXT NOT NULL,
                |  cast TEXT,
                |  num INTEGER,
                |
                |  captionsUrl TEXT NOT NULL,
                |  live INTEGER NOT NULL,
                |  isLongForm INTEGER NOT NULL,
                |  program TEXT NOT NULL,
                |  loop INTEGER NOT NULL,
                |  shuffle INTEGER NOT NULL,
                |  deepLinkId TEXT NOT NULL,
                |  isFavorite INTEGER NOT NULL,
                |  streamId TEXT NOT NULL,
                |
                |  rootMediaFile TEXT,
                |  formatMediaFile TEXT,
                |  mediaFileSize INTEGER NOT NULL DEFAULT 0,
                |  downloadStatus TEXT NOT NULL DEFAULT "queue",
                |  downloadedBytes INTEGER NOT NULL DEFAULT 0,
                |  downloadPercent INTEGER NOT NULL DEFAULT 0,
                |
                |  createdAt TEXT NOT NULL DEFAULT CURRENT_TIMESTAMP,
                |  updatedAt TEXT NOT NULL DEFAULT CURRENT_TIMESTAMP,
                |
                |  FOREIGN KEY (category_id) REFERENCES CategoryDb(dataBaseId)
                |)""".trimMargin(),0)
        }

        override fun migrate(
            driver: SqlDriver,
            oldVersion: Int,
            newVersion: Int,
        ) {
        }
    }
}
