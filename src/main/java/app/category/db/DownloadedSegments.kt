/*
 * Holds three Long totals for downloaded segments in a data class. Its equality covers all three,
 * and its toString, trimmed by trimMargin, prints each one on its own line under a
 * DownloadedSegments.Impl header.
 */
package app.category.db

interface DownloadedSegments {
    val totalSegments: Long
    val totalFileSize: Long
    val totalDownloaded: Long

    data class DownloadedSegmentsImpl(
            override val totalSegments: Long,
            override val totalFileSize: Long,
            override val totalDownloaded: Long
    ) : DownloadedSegments {
        override fun toString(): String =
                ("\n    |DownloadedSegments.Impl [\n" +
                        "    |  totalSegments: ${totalSegments}\n" +
                        "    |  totalFileSize: ${totalFileSize}\n" +
                        "    |  totalDownloaded: ${totalDownloaded}\n" +
                        "    |]\n" +
                        "    ").trimMargin()
    }
}
