/*
 * Declares the database contract for queue entries, most of them addressed by media item slug.
 * Callers insert a record, read it back by id, by slug or as the whole table, and patch its
 * local-file fields or status. Rows can be removed one at a time, by slug, when completed, or all
 * at once. Extending Transacter lets callers group several of these calls into one transaction.
 * Reads return SQLDelight Query objects, which run only when executed and can notify listeners.
 */
package app.category.db

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

interface QueueDownloadDb : Transacter {
  fun updateLocalFile(
    local_file_name: String?,
    local_path_folder: String?,
    media_item_slug: String,
  )

  fun selectById(id: Long?): Query<MediaItemDb>

  fun deleteAll()

  fun selectAll(): Query<MediaItemDb>

  fun deleteCompleted()

  fun deleteBySlug(media_item_slug: String)

  fun selectBySlug(media_item_slug: String): Query<MediaItemDb>

  fun deleteById(id: Long)

  fun updateStatus(id: Long, status: String)

  fun removeById(id: Long?)

  fun insertRecord(
    media_item_slug: String,
    viewedOffset: Long,
    total_duration_ms: Int,
    orientation: String,
  )

  /**
   * Builds each row from two columns with the caller's mapper, so the caller chooses the result
   * type T.
   */
  fun <T : Any> selectMapped(media_item_slug: String, mapper: (long_choice: String, viewedOffset: Long) -> T): Query<T>

  fun selectTotal(media_item_slug: String): Query<SelectTotalQueue>

  fun updateRecord(
    media_item_slug: String,
    duration_in_ms: Long?,
    current_viewtime_ms: Int,
    orientation: String,
    backdrops: String,
    genres: String,
    tvshow: String,
    long_choice: Long?,
    status: String,
    tmdb_id: String,
    table_id: String,
    imdb_id: String,
    slug: String,
    images: Boolean,
    category_type: String,
    collection: String?,
    tagline: String,
    video: Boolean?,
    recently_added: Boolean,
    updated_at: Boolean,
    created_at: String?,
    title: String?,
    released_at: String,
    overview: String?,
    lastViewedAt: String,
    viewedProgress: Int,
    defaultSeason: String,
    pro_content: String?,
    available_locally: Int?,
    release_dates: String,
    voteAverage: Boolean,
    default_season_id: Boolean,
    poster_image: String,
    position: Boolean,
    downloadStatus: Boolean,
    collections: String,
    directors: Boolean,
    contentRating: String,
  )
}
