/*
 * Wraps a SQL driver in a new CategoryDatabase and returns it.
 */
package app.net.storage

import app.category.db.CategoryDatabase
import com.squareup.sqldelight.db.SqlDriver

fun createDatabase(driver: SqlDriver) : CategoryDatabase
{
    val database = CategoryDatabase(driver)
    return database
}
