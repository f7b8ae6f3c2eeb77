/*
 * Describes one download queue row as a read-only interface. QueueDownloadRecordImpl is a
 * data-class holder for it, so equality, hashCode and copy come from the data class. Its toString
 * is replaced by a multi-line listing of every field.
 */
package app.category.db

interface QueueDownloadRecord {
  val id: Long

  val mediaItem_slug: String

  val url: String

  val localFileName: String

  val localPathFolder: String

  val fileSize: Long

  val status: String

  val errorsCount: Int

  val downloadedBytes: Long

  val percentDownloaded: Int

  val threadId: Long

  val createdAt: String

  val updatedAt: String

  data class QueueDownloadRecordImpl(
    override val id: Long,
    override val mediaItem_slug: String,
    override val url: String,
    override val localFileName: String,
    override val localPathFolder: String,
    override val fileSize: Long,
    override val status: String,
    override val errorsCount: Int,
    override val downloadedBytes: Long,
    override val percentDownloaded: Int,
    override val threadId: Long,
    override val createdAt: String,
    override val updatedAt: String,
  ) : QueueDownloadRecord {
    /**
     * trimMargin removes everything up to each leading pipe, so each field prints on its own
     * indented line under the header.
     */
    override fun toString(): String = """
    |QueueDownloadDb.Impl [
    |  id: $id
    |  mediaItem_slug: $mediaItem_slug
    |  url: $url
    |  localFileName: $localFileName
    |  localPathFolder: $localPathFolder
    |  fileSize: $fileSize
    |  status: $status
    |  errorsCount: $errorsCount
    |  downloadedBytes: $downloadedBytes
    |  percentDownloaded: $percentDownloaded
    |  threadId: $threadId
    |  createdAt: $createdAt
    |  updatedAt: $updatedAt
    |]
    """.trimMargin()
  }
}
