/*
 * Declares the reads and writes on category rows: lookups and deletions by Long dataBaseId or
 * String id, two no-argument clears, and an insert that takes each column. The select methods
 * return SQLDelight Query objects, which run only when a caller executes them.
 */
package app.category.db

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

interface CategoryQueries : Transacter {
     fun deleteByDataBaseId(data_base_id: Long)

    fun deleteById(id: String)

    fun removeAll()

    fun clear()

     fun selectByDataBaseId(data_base_id: Long): Query<Category>

     fun selectById(id: String): Query<Category>

     fun selectAll(): Query<Category>

    /**
     * Takes index_db, locked and group_db in place of indexDb, isLocked and groupDb, and takes no
     * dataBaseId, createdAt or updatedAt.
     */
    fun insert(
            slug: String,
            index_db: Int,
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
            group_db: String?,
            nextPage: String?,
            hasNextPage: Boolean
    )
}
