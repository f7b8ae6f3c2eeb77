/*
 * Declares the queries for the download queue, where each row holds one transfer for a media item
 * slug. A row stores its URL, target file name and folder, size, status, error count, downloaded
 * bytes, percent done, thread id and timestamps. Rows are added with insertRecord or
 * insertSnapshot and changed through the update methods. They are read back either as
 * QueueDownloadRecord or through a mapper that the caller supplies. As a Transacter, it lets
 * several updates, or a delete followed by an insert, run inside one transaction.
 */
package app.category.db

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

interface QueueDownloadQueries : Transacter {
  fun deleteByMediaItemSlug(mediaItemSlug: String)

  /**
   * Passes only three columns to the mapper, so callers can read id, size and error count without
   * mapping the whole row.
   */
  fun <T : Any> selectMappedBySlug(mediaItemSlug: String, mapper: (
      id: Long,
      fileSize: Long,
      errorsCount: Long
  ) -> T): Query<T>

  fun selectLocalFileNameBySlug(mediaItemSlug: String): Query<String>

  /**
   * This mapper and the other full-row mappers take the thirteen columns in the same order as the
   * fields of QueueDownloadRecord, so a mapper can build that type or any lighter one.
   */
  fun <T : Any> selectMappedRecords(mediaItemSlug: String, mapper: (
      id: Long,
      mediaItemSlug: String,
      url: String,
      localFileName: String,
      localPathFolder: String,
      fileSize: Long,
      status: String,
      errorsCount: Int,
      downloadedBytes: Long,
      percentDownloaded: Int,
      threadId: Long,
      createdAt: String,
      updatedAt: String
  ) -> T): Query<T>

  fun updateDownloadedBytes(downloadedBytes: Long, id: Long)

  fun selectRecord(mediaItemSlug: String, status: Int): Query<QueueDownloadRecord>

  fun updateProgress(
    mediaItemSlug: String,
    percentDownloaded: Int,
    downloadedBytes: Long,
  )

  fun updateThreadId(mediaItemSlug: String, errorsCount: Int, threadId: Long)

  fun <T : Any> selectMappedRecord(mediaItemSlug: String, errorsCount: Int, mapper: (
      id: Long,
      mediaItemSlug: String,
      url: String,
      localFileName: String,
      localPathFolder: String,
      fileSize: Long,
      status: String,
      errorsCount: Int,
      downloadedBytes: Long,
      percentDownloaded: Int,
      threadId: Long,
      createdAt: String,
      updatedAt: String
  ) -> T): Query<T>

  /**
   * Returns a DownloadedSegments summary for one slug instead of whole rows.
   */
  fun selectCounts(
    mediaItemSlug: String,
  ): Query<DownloadedSegments>

  fun deleteAll()

  fun selectAll(): Query<QueueDownloadRecord>

  fun deleteCompleted()

  fun selectById(id: Long): Query<QueueDownloadRecord>

  fun updateLocalFile(
    localFileName: String,
    localPathFolder: String,
    id: Int,
  )

  fun selectBySlug(mediaItemSlug: String): Query<QueueDownloadRecord>

  fun <T : Any> selectMappedByStatus(mediaItemSlug: String, status: Int, mapper: (
      id: Long,
      mediaItemSlug: String,
      url: String,
      localFileName: String,
      localPathFolder: String,
      fileSize: Long,
      status: String,
      errorsCount: Int,
      downloadedBytes: Long,
      percentDownloaded: Int,
      threadId: Long,
      createdAt: String,
      updatedAt: String
  ) -> T): Query<T>

  fun selectByStatus(
    mediaItemSlug: String,
    status: Int,
  ): Query<QueueDownloadRecord>

  fun updateProgressById(downloadedBytes: Long, id: Long)

  fun insertRecord(
    mediaItemSlug: String,
    url: String,
    localFileName: String,
    localPathFolder: String,
  )

  fun <T : Any> selectMapped(mapper: (
      id: Long,
      mediaItemSlug: String,
      url: String,
      localFileName: String,
      localPathFolder: String,
      fileSize: Long,
      status: String,
      errorsCount: Int,
      downloadedBytes: Long,
      percentDownloaded: Int,
      threadId: Long,
      createdAt: String,
      updatedAt: String
  ) -> T): Query<T>

  fun updateStatusById(id: Long, status: String)

  /**
   * Unlike insertRecord, this sets size, progress, error count and thread id directly and passes
   * no URL or local file fields.
   */
  fun insertSnapshot(
    mediaItemSlug: String,
    fileSize: Long,
    downloadedBytes: Long,
    errorsCount: Int,
    percentDownloaded: Int,
    threadId: Long,
  )

  fun <T : Any> selectMappedById(id: Long, mapper: (
      id: Long,
      mediaItemSlug: String,
      url: String,
      localFileName: String,
      localPathFolder: String,
      fileSize: Long,
      status: String,
      errorsCount: Int,
      downloadedBytes: Long,
      percentDownloaded: Int,
      threadId: Long,
      createdAt: String,
      updatedAt: String
  ) -> T): Query<T>
}
