/*
 * Holds one process-wide SQL driver and CategoryDatabase. openDatabase creates an Android SQLite
 * driver on first use and reuses it afterwards, and attachDriver can also supply one directly.
 * close drops both, so a later openDatabase opens a new one.
 */
package app.net.storage

import android.content.Context
import app.category.db.CategoryDatabase
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.android.AndroidSqliteDriver
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

object Database {

    private var driver: SqlDriver? = null

    private val hasDriver: Boolean
        get() = driver != null


    private var database: CategoryDatabase? = null
        get() {

            return field!!
        }


    val queryListeners = mutableMapOf<String, MutableList<Query<*>>>()

    fun close() {

        // Throws if no driver is attached.
        driver!!.close()
        database = null
        driver = null

    }

    fun initialize(context: Context) {

        openDatabase(context)
        // Requires openDatabase to have set the driver first.
        DatabaseSchema.create(driver!!)

    }

    fun openDatabase(context: Context): CategoryDatabase {

        if (!hasDriver) {

            val driver = AndroidSqliteDriver(
                    schema = DatabaseSchema,
                    context = context,
                    name = "FLIDb.db")

            attachDriver(driver)
        }

        return database!!

    }

    fun attachDriver(driver: SqlDriver) {

        database = createDatabase(driver)
        this.driver = driver

    }

    fun <T : Any> createQuery(key: String, query: String, mapper: (SqlCursor) -> T): Query<T> {
        // Queries created with the same key share one listener list.
        val listeners = queryListeners.getOrPut(key) { copyOnWriteList() }
        return object : Query<T>(listeners, mapper) {
            override fun execute(): SqlCursor {
                // Runs the given SQL with no bound parameters each time the query executes.
                return driver!!.executeQuery(null, query, 0)
            }
        }
    }

}
