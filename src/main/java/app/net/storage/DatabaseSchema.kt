/*
 * Delegates the schema to CategoryDatabase.Schema, but reports version 1 and also builds a
 * database during create.
 */
package app.net.storage

import app.category.db.CategoryDatabase
import com.squareup.sqldelight.db.SqlDriver

object DatabaseSchema : SqlDriver.Schema by CategoryDatabase.Schema {

    override fun create(driver: SqlDriver) {
        CategoryDatabase.Schema.create(driver)
        createDatabase(driver)
    }

    override val version: Int
        get() = 1

}
