/*
 * Keeps resume positions in SharedPreferences-style AppPrefs stores. Content positions are
 * JSON-encoded ResumePosition strings keyed by content id. Series positions are compact
 * "S<season>:E<episode>" strings keyed by series id. On construction, non-String legacy entries
 * are rewritten as JSON. Reads fall back to a zero position when nothing is stored.
 */
package app.resume.datasource

import android.content.Context
import app.prefs.AppPrefs
import app.video.model.ResumePosition
import com.google.gson.Gson

class PrefResumePositionDataSource(context: Context) : ResumePositionDataSource {
    companion object {
        const val TAG = "PrefResumePosDataSource"
    }

    val contentStore: AppPrefs = AppPrefs.ResumePositionPrefs(context)
    val seriesStore = AppPrefs.SeriesLastEpisodePrefs(context)

    /**
     * Property initializers run in declaration order, so both stores exist before this migration
     * reads them.
     */
    init {
        migrateLegacyValues()
    }

    /**
     * For example, (2, 5) builds "S2:E5" and (null, 5) builds "E5".
     */
    private fun buildSeriesKey(seasonIdx: Int?, episodeIdx: Int) = buildString {
        seasonIdx?.let { append("S$it:") }
        append("E$episodeIdx")
    }

    // Each part carries a one-letter "S"/"E" prefix that is dropped before parsing
    private fun parseSeriesKey(key: String) = key
        .split(":")
        .map { it.replaceRange(0..0, "").toInt() }
        .let{
            // "S2:E5" parses to Pair(2, 5); "E5" parses to Pair(null, 5).
            if(it.size > 1) Pair(it[0], it[1])
            else Pair(null, it[0])
        }

    // Entries that are not JSON strings are stored again as JSON positions
    private fun migrateLegacyValues() = allPositions
        .filter{ it.value !is String }
        .mapValues { it.value as Long }.forEach {
            setPosition(it.key, it.value)
        }

    override val allPositions: Map<String, *>
        get() = contentStore.getAll()

    override fun findSeriesPosition(seriesId: String) =
        seriesStore.getString(seriesId)?.let{ parseSeriesKey(it) }

    /**
     * A missing entry is written to the store as a zero-position JSON record before it is parsed,
     * so a plain read leaves a stored entry behind. An unparsable result yields 0.
     */
    override fun getContentPosition(contentId: String): Long =
          (contentStore.getString(contentId)
            ?: Gson().toJson(ResumePosition(contentId, 0, null)).apply { contentStore.putString(contentId, this) })
                    .let{ Gson().fromJson(it, ResumePosition::class.java)?.position ?: 0L }

    override fun setPosition(contentId: String, position: Long) {
        ResumePosition(contentId, position).let { Gson().toJson(it) }.apply { contentStore.putString(contentId, this) }
    }

    override fun clear() = contentStore.clear()

    /**
     * clearAll wipes both the content and series stores. clear touches content only.
     */
    override fun clearAll() = contentStore.clear().also{ seriesStore.clear() }

    override fun setSeriesPosition(seriesId: String, seasonIdx: Int?, episodeIdx: Int) =
        buildSeriesKey(seasonIdx, episodeIdx).let{ seriesStore.putString(seriesId, it) }

    /**
     * Unlike getContentPosition, a missing entry is not stored here. The default has position 0
     * and a null timestamp.
     */
    override fun getResumePosition(contentId: String): ResumePosition{
        var json = contentStore.getString(contentId)

        if(json == null)
            json = Gson().toJson(ResumePosition(contentId, 0, null))

        return Gson().fromJson(json, ResumePosition::class.java)
        ?: ResumePosition(contentId, 0, null)
    }

}
