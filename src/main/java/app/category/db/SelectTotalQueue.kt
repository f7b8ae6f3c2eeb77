/*
 * Pairs a download status with a row count, the type selectTotal returns, and gives it a
 * data-class holder whose toString lists both fields.
 */
package app.category.db

interface SelectTotalQueue {
  val downloadStatus: String

  val total: Long

  data class SelectTotalQueueImpl(
    override val downloadStatus: String,
    override val total: Long,
  ) : SelectTotalQueue {
    override fun toString(): String = """
    |SelectTotalQueue.Impl [
    |  downloadStatus: $downloadStatus
    |  total: $total
    |]
    """.trimMargin()
  }
}
