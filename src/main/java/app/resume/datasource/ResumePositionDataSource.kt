/*
 * Storage contract for per-content resume positions and per-series season and episode pairs,
 * implemented by PrefResumePositionDataSource.
 */
package app.resume.datasource

import app.video.model.ResumePosition

interface ResumePositionDataSource {
    val allPositions: Map<String, *>?
    fun findSeriesPosition(seriesId: String): Pair<Int?, Int>?
    fun setSeriesPosition(seriesId: String, seasonIdx: Int?, episodeIdx: Int)
    fun getResumePosition(contentId: String): ResumePosition
    fun getContentPosition(contentId: String): Long
    fun setPosition(contentId: String, position: Long)
    fun clear()
    fun clearAll()
}
