/*
 * Extensions on CategoryDatabase::class that return AppDatabase's schema and construct an
 * AppDatabase, so callers never name the implementing class.
 */
package app.category.db2

import app.category.db.CategoryDatabase
import com.squareup.sqldelight.db.SqlDriver
import kotlin.reflect.KClass

val KClass<CategoryDatabase>.schema: SqlDriver.Schema
    get() = AppDatabase.Schema

fun KClass<CategoryDatabase>.newInstance(driver: SqlDriver): CategoryDatabase = AppDatabase(driver)
