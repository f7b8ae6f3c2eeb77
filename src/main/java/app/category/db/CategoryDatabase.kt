/*
 * Groups the category, download-queue and downloaded-segment query objects behind one Transacter,
 * and builds both the database and its schema from a SqlDriver through the db2 class extensions.
 */
package app.category.db

import app.category.db2.newInstance
import app.category.db2.schema
import com.squareup.sqldelight.Transacter
import com.squareup.sqldelight.db.SqlDriver

interface CategoryDatabase : Transacter {
    val downloadedSegmentsQueries: QueueDownloadQueries
    val categoryQueries : CategoryQueries
    val  downloadQueries :QueueDownloadDb

    companion object {
        val Schema: SqlDriver.Schema
            get() = CategoryDatabase::class.schema

        operator fun invoke(driver: SqlDriver): CategoryDatabase =
                CategoryDatabase::class.newInstance(driver)
    }
}
