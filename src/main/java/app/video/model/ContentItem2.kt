/*
 * Models a playable content item on top of Card and moves it to and from MediaItemDb rows in the
 * download table, where each row is found by cacheKey, the md5 of the sanitized id plus title.
 * dataBaseToClass builds items from rows by parsing the JSON columns with Gson and splitting cast
 * on "*". updateDb writes the same shape back, so the two mappings must stay paired field for
 * field. During playback, cuePoints is searched by findCuePointAt and findCuePointBetween, which
 * skip cues already marked reached, and resetCuePoints clears those marks. groupByCategory turns a
 * batch of rows into category lists.
 */
package app.video.model

import android.content.Context
import app.config.getAdsConfig
import app.net.AppBase
import app.category.db.MediaItemDb
import app.net.storage.Database as DatabaseFactory
import app.ads.util.StringUtils
import app.ads.util.escapeValues as sanitizeName
import app.ads.util.toMillis
import app.jwt.md5
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.Date
import java.util.UUID
import kotlin.math.abs

/**
 * Several constructor parameters reach Card under other names: date becomes releaseDate, brand
 * becomes badge and additionalDetails becomes shortLabel, which is why copy and updateDb read
 * those Card names.
 */
open class ContentItem2(
    index: Int = -1,
    id: String = "",
    playlistId: String = "",
    title: String = "",
    description: String = "",
    formattedDetails: String = "",
    date: Date? = null,
    contentCreator: String = "",
    cellThumbnail: String = "",
    featuredCellThumbnail: String = "",
    springboardPoster: String = "",
    springboardBackground: String = "",
    available: Boolean = false,
    brand: String = "",
    genre: String? = null,
    type: String = "",
    additionalDetails: String = "",
    favorite: Boolean? = null,
    live: Boolean = false,
    playable: Boolean = true,
    enabled: Boolean = false,
    var metadata: CommentPage? = null,
    var thirdParty: AppBase = AppBase(),
    var subtitle: String = "",
    var supplementaryText: String = "",
    var videoInfo: VideoInfo = VideoInfo(),
    var parentItem: ContentItem2? = null,
    var nextItem: ContentItem2? = null,
    var category: ContentItem = ContentItem(),
    var uuid: UUID? = null,
    var localPath: String? = null,
    val externalId: String? = null,
    val rating: String = "",
    val episodeNumber: Int = -1,
    val director: String = "",
    val cast: List<String> = emptyList(),
    var sortOrder: Int? = null,
    var selected: Boolean = false,
    var cuePoints: List<CuePoint2> = emptyList(),
    val captionsUrl: String = "",
    val captionsMimeType: String = "",
    val locked: Boolean = false,
    var watched: Boolean = false,
    val program: String = "",
    var downloaded: Boolean = false,
    var favorite2: Boolean = false,
    var deepLinkId: String = "",
    var streamId: String = "",
    ageRating: Int? = 1,
    val isEpisode: Boolean = false,
    val canFavorite: Boolean = false,
    val cueId: String = "",
    val rateable: Boolean = false,
) : Card(
    index = index, id = id, title = title, description = description, formattedDetails = formattedDetails,
    cellThumbnail = cellThumbnail, featuredCellThumbnail = featuredCellThumbnail,
    springboardPoster = springboardPoster, springboardBackground = springboardBackground,
    available = available, releaseDate = date, contentCreator = contentCreator, live = live, badge = brand,
    genre = genre, type = type, shortLabel = additionalDetails, favorite = favorite, playable = playable,
    enabled = enabled, ageRating = ageRating
) {

    // Integer division truncates toward zero, so 1999 ms gives 1 s and 999 ms gives 0 s.
    private fun toSeconds(millis: Long): Long {
        return millis / 1000
    }

    // The category argument becomes the new item's back-reference, so groupByCategory passes the
    // ContentItem the item is being added to. A null pubDate leaves the date null. A cast of "a*b"
    // yields ["a","b"], and a null or empty cast yields an empty list.
    private fun dataBaseToClass(mediaItemDb: MediaItemDb, category: ContentItem = ContentItem()) = ContentItem2(
        index = mediaItemDb.indexDb,
        id = mediaItemDb.id,
        title = mediaItemDb.title,
        description = mediaItemDb.description,
        formattedDetails = mediaItemDb.formattedDetails,
        date = mediaItemDb.pubDate?.let { Date(it) },
        contentCreator = mediaItemDb.contentCreator,
        cellThumbnail = mediaItemDb.cellThumbnail,
        featuredCellThumbnail = mediaItemDb.featuredCellThumbnail,
        springboardPoster = mediaItemDb.springboardPoster,
        springboardBackground = mediaItemDb.springboardBackground,
        available = mediaItemDb.isLocked,
        brand = mediaItemDb.brand,
        genre = mediaItemDb.tags,
        additionalDetails = mediaItemDb.additionalDetails,
        metadata = if (!mediaItemDb.socialInteraction.isNullOrEmpty()) {
            // A parse failure is swallowed and gives null metadata, so one malformed column does
            // not lose the whole row.
            try {
                Gson().fromJson<CommentPage>(
                    mediaItemDb.socialInteraction,
                    ExtrasTypeToken().type
                )
            } catch (e: Throwable) {
                null
            }
        } else {
            null
        },
        thirdParty = if (!mediaItemDb.thirdParty.isNullOrEmpty()) {
            try {
                // Both a parse exception and a null result from Gson fall through the elvis to a
                // default AppBase, so thirdParty is never null.
                Gson().fromJson<AppBase>(mediaItemDb.thirdParty, ThirdPartyTypeToken().type)
            } catch (e: Throwable) {
                null
            } ?: AppBase()
        } else {
            AppBase()
        },
        subtitle = mediaItemDb.subtitle,
        videoInfo = if (!mediaItemDb.videoInfo.isNullOrEmpty()) {
            try {
                // This uses the same fallback as thirdParty: a bad or null result gives a fresh
                // default VideoInfo.
                Gson().fromJson<VideoInfo>(mediaItemDb.videoInfo, VideoInfoTypeToken().type)
            } catch (e: Throwable) {
                null
            } ?: VideoInfo()
        } else {
            VideoInfo()
        },
        category = category,
        rating = mediaItemDb.rating,
        episodeNumber = mediaItemDb.yearReleased,
        director = mediaItemDb.director,
        cast = mediaItemDb.cast?.takeIf { it.isNotEmpty() }?.split("*") ?: emptyList(),
        sortOrder = mediaItemDb.num,
        captionsUrl = mediaItemDb.captionsUrl,
        locked = mediaItemDb.isLive,
        watched = mediaItemDb.isLongForm,
        program = mediaItemDb.program,
        downloaded = mediaItemDb.isLoop,
        favorite2 = mediaItemDb.isShuffle,
        deepLinkId = mediaItemDb.deepLinkId,
        favorite = mediaItemDb.savedInUserLibrary,
        playable = mediaItemDb.isDownloadable,
        enabled = mediaItemDb.isCover,
        live = mediaItemDb.isFavorite,
        streamId = mediaItemDb.streamId
    )

    // These TypeToken subclasses capture the target type at runtime for the Gson.fromJson calls
    // above.
    class ExtrasTypeToken : TypeToken<CommentPage>()

    class ThirdPartyTypeToken : TypeToken<AppBase>()

    class VideoInfoTypeToken : TypeToken<VideoInfo>()

    // Captions count as valid either when both the URL and the MIME type are non-blank, or when
    // StringUtils accepts the URL on its own.
    fun hasValidCaptions(): Boolean {
        return (captionsUrl.isNotBlank() && captionsMimeType.isNotBlank()) || StringUtils.isValidCaptionsUrl(captionsUrl)
    }

    // Clearing reached lets findCuePointAt and findCuePointBetween match these cues again, for
    // example when the item is replayed.
    fun resetCuePoints() {
        cuePoints.forEach {
            it.reached = false
            it.adsPlayed = 0
        }
    }

    // The match is only on the whole second. For example, 30999 ms truncates to 30 and matches an
    // unreached cue whose startPosition is 30. When several cues qualify, the first in list order
    // wins.
    fun findCuePointAt(millis: Long): CuePoint2? {
        var cuePoint: CuePoint2? = null
        val seconds = toSeconds(millis)
        if (cuePoints.isNotEmpty()) {
            cuePoint = cuePoints.firstOrNull { !it.reached && abs(it.startPosition - seconds) == 0L }
        }
        return cuePoint
    }

    // The category id is null when category.computeKey() has no stored category. Each JSON field
    // is null if Gson throws. A null badge or shortLabel is stored as "". Cast is joined with "*",
    // which mirrors the split in dataBaseToClass. The record to update is identified by cacheKey.
    fun updateDb(context: Context) {
        val database = DatabaseFactory.openDatabase(context)
        val db = database.downloadQueries
        val categoryId = database.categoryQueries.selectById(category.computeKey()).executeAsOneOrNull()?.dataBaseId
        val metadataJson = try {
            Gson().toJson(metadata)
        } catch (e: Throwable) {
            null
        }
        val thirdPartyJson = try {
            Gson().toJson(thirdParty)
        } catch (e: Throwable) {
            null
        }
        val videoInfoJson = try {
            Gson().toJson(videoInfo)
        } catch (e: Throwable) {
            null
        }
        db.updateRecord(cacheKey, categoryId,
            index, id, title, description, formattedDetails,
            releaseDate?.time,
            contentCreator, cellThumbnail, featuredCellThumbnail, springboardPoster, springboardBackground,
            available, badge ?: "", genre, shortLabel ?: "", favorite, playable,
            enabled, metadataJson, thirdPartyJson, subtitle, videoInfoJson,
            rating, episodeNumber, director, cast.joinToString("*"), sortOrder,
            captionsUrl, locked, watched, program, downloaded, favorite2,
            deepLinkId, live, streamId
        )
    }

    // Returns null when the positions are equal. The direction is decided on the raw milliseconds,
    // but the matching is done on truncated seconds.
    fun findCuePointBetween(start: Long, end: Long): CuePoint2? {
        if (start == end)
            return null

        val from = toSeconds(start)
        val to = toSeconds(end)

        // A forward seek from 10500 to 45000 gives from=10 and to=45. With unreached cues at 20
        // and 40, lastOrNull returns 40, the cue nearest the landing point. A cue at exactly
        // second 10 is excluded by from + 1. When ads are enabled, a cue whose start..end span
        // contains the landing second also matches.
        if (start < end) {
            // Seeking forward
            return cuePoints.lastOrNull {
                    (!it.reached) &&
                    ((it.startPosition >= (from + 1) && to >= it.startPosition)
                    || (getAdsConfig().enabled && (it.startPosition <= to) && (it.endPosition >= to)))
            }
        }

        // A backward seek matches unreached cues with to <= startPosition < from, meaning cues
        // skipped over on the way back, and returns the first in list order. The ads clause is the
        // same one used for forward seeks.
        return cuePoints.firstOrNull {
            (!it.reached) &&
            ((to <= it.startPosition && from > it.startPosition)
            || (getAdsConfig().enabled && (it.startPosition <= to) && (it.endPosition >= to)))
         }
    }

    // Produces one ContentItem per distinct categoryId in first-seen order, because mutableMapOf
    // keeps insertion order. The "Others" group comes last. Content lists are rebuilt with + for
    // each row rather than mutated in place.
    fun groupByCategory(context: Context, listMediaItemsDb: List<MediaItemDb>): List<ContentItem> {
        val dbQuery = DatabaseFactory.openDatabase(context)
        val listMediaItem: MutableList<ContentItem> = mutableListOf()
        val map = mutableMapOf<Long, ContentItem>()
        // Items without a category are collected here
        val contentItem = ContentItem(seriesTitle = "Others")

        listMediaItemsDb.forEach {
            val categoryId = it.categoryId
            if (categoryId == null) {
                // A throwaway ContentItem2 is created only to reach the private dataBaseToClass.
                contentItem.content = contentItem.content + ContentItem2().dataBaseToClass(it, contentItem)
            } else {
                if (map.containsKey(categoryId)) {
                    map[categoryId]!!.content = map[categoryId]!!.content + ContentItem2().dataBaseToClass(it, map[categoryId]!!)
                } else {
                    // If no category row exists for this id, the media row is skipped, nothing is
                    // cached, and the lookup runs again for later rows with the same id.
                    val category = dbQuery.categoryQueries.selectByDataBaseId(categoryId).executeAsOneOrNull()
                    if (category != null) {
                        map[categoryId] = ContentItem().fromCategory(category)
                        map[categoryId]!!.content = map[categoryId]!!.content + ContentItem2().dataBaseToClass(it, map[categoryId]!!)
                    }
                }
            }
        }

        for (categId in map) {
            listMediaItem.add(categId.value)
        }

        // "Others" is only added when at least one row had no categoryId.
        if (contentItem.content.isNotEmpty()) {
            listMediaItem.add(contentItem)
        }

        return listMediaItem
    }

    // This returns null when no row is stored under this item's cacheKey, so a change to id or
    // title makes a stored row unreachable.
    fun getMediaItem(context: Context): MediaItemDb? {
        val db = DatabaseFactory.openDatabase(context).downloadQueries
        return db.selectBySlug(cacheKey).executeAsOneOrNull()
    }

    // The output keeps the order of cuePoints, with each startPosition converted by toMillis.
    fun getCuePointTimes(): List<Long> {
        return cuePoints.map { it.startPosition.toMillis() }
    }

    // Extra content shown by a springboard's extra-content button, and a flag that hides its play
    // button; no source sets them yet.
    var group: ContentItem2? = null
    var isDisabled: Boolean = false

    // Key of this item in the download table
    val cacheKey: String
        get() = (id + title).sanitizeName().md5()

    // The copy is shallow: metadata, thirdParty, videoInfo, category and the cuePoints list are
    // shared with the original, so resetting cue points on one affects both. Parameters not passed
    // here, such as nextItem, localPath, genre, captionsMimeType, selected and ageRating, take
    // their constructor defaults, and group and isDisabled start unset.
    fun copy(): ContentItem2 =
        ContentItem2(
            index = index,
            id = id,
            title = title,
            description = description,
            formattedDetails = formattedDetails,
            date = releaseDate,
            contentCreator = contentCreator,
            cellThumbnail = cellThumbnail,
            featuredCellThumbnail = featuredCellThumbnail,
            springboardPoster = springboardPoster,
            springboardBackground = springboardBackground,
            available = available,
            brand = badge.toString(),
            additionalDetails = shortLabel.toString(),
            favorite = favorite,
            live = live,
            playable = playable,
            enabled = enabled,
            metadata = metadata,
            thirdParty = thirdParty,
            subtitle = subtitle,
            videoInfo = videoInfo,
            parentItem = parentItem,
            category = category,
            uuid = uuid,
            rating = rating,
            episodeNumber = episodeNumber,
            director = director,
            cast = cast,
            sortOrder = sortOrder,
            cuePoints = cuePoints,
            captionsUrl = captionsUrl,
            locked = locked,
            watched = watched,
            program = program,
            downloaded = downloaded,
            favorite2 = favorite2,
            deepLinkId = deepLinkId,
            streamId = streamId,
        )
}
