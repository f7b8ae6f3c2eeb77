/*
 * Turns feed catalog data (CategoryData playlists of VideoData) into the app's content models:
 * category rows, playable items, shows, series episodes and seasons. Playable items and episodes
 * go through the same helpers: buildVideoItem for the playback source, format, live window and
 * resume position, findCaptionUrl, appendCacheBuster on images, and a lock flag read from
 * SubscriptionPrefs; row items also get buildCuePoints. fillCategory rewrites the ContentItem it
 * is given in place, and callers such as singleCategory then pass it to nextPage to add paging
 * state. buildSeries and buildSeasons both sort the playlist by season, episode and pubdate, then
 * reverse it before building.
 */
package app.content.repository

import app.ads.util.toMillis
import app.ads.util.toTitleCase
import app.video.model.CuePoint2.CueType
import app.auth.elrara.SubscriptionPrefs
import app.base.MainApplication
import app.config.getAdsConfig
import app.config.getConfig
import app.content.model.CategoryData
import app.content.model.VideoData
import app.content.repository2.ContentMapper
import app.feed.model.ContentList
import app.feed.model.Source
import app.video.model.ContentItem
import app.video.model.ContentItem2
import app.video.model.CuePoint2
import app.video.model.Episode
import app.video.model.Season
import app.video.model.Show
import app.video.model.VideoInfo
import app.R
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.floor
import tv.floatleft.flicast.app.data.sources.AppDataStore

/**
 * Implements ContentMapper's hooks (resume position, first source, format, URL, category list) and
 * adds the builders. Lock flags are computed while a build runs, so they reflect the subscription
 * state at that moment.
 */
class CatalogDataSource(
    private val app: MainApplication,
    private val contentDataStore: AppDataStore
) : ContentMapper(app) {

    /**
     * Queried again by every lock computation; no result is kept between items.
     */
    private val entitlements = SubscriptionPrefs(app)

    enum class AdBreakType(val code: String){
        PREROLL("1"),  MIDROLL("2"), POSTROLL("3")
    }

    private fun testAds():List<CuePoint2>{
        return listOf(
            CuePoint2(
                type = CueType.AD,
                vastUrl = "https://pubads.g.doubleclick.net/gampad/live/ads?iu=/NETWORK_CODE/AD_UNIT_ID&description_url=https%3A%2F%2Fvideo.example%2F&tfcd=0&npa=0&sz=1920x1080&gdfp_req=1&output=vast&unviewed_position_start=1&env=vp&impl=s&correlator="
            )
        )
    }

    /**
     * The feed's cuepoints, seconds into the item separated by commas (for example "20,300"): one
     * midroll each at the whole second, whose VAST comes from the ads config's serverUrl. Entries
     * that are not numbers are skipped; no cuepoints gives none.
     */
    fun buildCuePoints(item: VideoData): List<CuePoint2> =
        item.cuepoints?.split(",")?.mapNotNull { it.trim().toDoubleOrNull()?.toLong() }?.map {
            // The number is truncated, not rounded: "300.9" gives a cue at 300 with id
            // "midroll-300". Duplicates are kept, so "20,20.5" yields two cues at 20 with the same
            // id.
            CuePoint2(type = CueType.AD, id = "midroll-$it", vastUrl = getAdsConfig().serverUrl, startPosition = it)
        }.orEmpty()

    /**
     * Starts at 0 and changes only inside the fetchPosition callback, so the result is whatever
     * that callback stored before the return. A null mediaId, no eventTracker or a null position
     * all give 0.
     */
    override fun getResumePosition(mediaId:String?):Long{
        var mSeek:Long = 0
        mediaId?.let{m->
            app.eventTracker?.let{ tracker->
                tracker.fetchPosition(m){ _, position ->
                    mSeek = position?.position ?: 0
                }
            }
        }
        return mSeek
    }

    /**
     * A null list or an empty one gives null.
     */
    override fun firstItem(list: List<Source>?): Source? {
        return list?.firstOrNull()
    }
    /**
     * Matches the MIME type exactly, so case matters: "video/MP4" gives "", as do a null source, a
     * null type or any other type.
     */
    override fun getFormatFromMimeType(source: Source?):String{
        return when(source?.type?:""){
            "application/vnd.apple.mpegurl" -> "hls"
            "application/x-mpegurl" -> "hls"
            "video/mp4" -> "mp4"
            else -> ""
        }
    }
    /**
     * A null source or a source without a file gives an empty URL.
     */
    override fun getSourceUrl(source: Source?):String{
        return source?.file?:""
    }

    /**
     * Each row's index is its position in the feed's content list, so the third entry gets index
     * 2. A null list or null content gives an empty list.
     */
    override fun buildCategoryList(categories: ContentList?): List<ContentItem> {
        return categories?.content?.mapIndexed{ i, c->
            ContentItem(
                index = i,
                id = c.playlistId,
                featured = c.featured
            )
        }.orEmpty()
    }

    /**
     * Considers only tracks whose kind is exactly "captions". No tracks, no match, or a match
     * without a file gives an empty string.
     */
    fun findCaptionUrl(item:VideoData):String{
        val tracks = item.tracks
        return if(tracks != null){
            tracks.filter {
                t -> t.kind == "captions"
            }.firstOrNull{
                    c->c.label?.contains("") ?: false
            }?.file?:""
        }else ""
    }

    /**
     * A null or blank episode number gives ""; otherwise the number fills R.string.episode_title
     * and the result is title-cased, e.g. "4" becomes the episode title string for 4.
     */
    fun buildEpisodeTitle(item: VideoData):String{
        return if(item.episodeNumber.toString().isBlank() || item.episodeNumber == null){
            ""
        }else app.resources.getString(R.string.episode_title, item.episodeNumber).toTitleCase()
    }

    /**
     * Appends "&cb=" and a random whole number from 0 to 99998 (the floor of random times 99999),
     * so URLs from separate builds usually differ. A null input yields text that starts with
     * "null".
     */
    fun appendCacheBuster(s: String?): String? {
        return "$s${"&cb=${floor(Math.random() * 99999).toInt()}"}"
    }


    /**
     * Both branches build the same VideoInfo except isLive, which can be true only when the item
     * has a start time. Live needs the current time to be strictly after the start and strictly
     * before an end that is present: with start 10:00 and end 11:00, 10:30 is live, but 11:00 is
     * not, and neither is an item with no end. A missing duration gives 0 for both duration and
     * msDuration.
     */
    fun buildVideoItem(
        item: VideoData
    ): VideoInfo {
        val source = firstItem(item.sources)
        val startDate = item.startDateTime?.let{Date(toMillis(it.toInt()))}
        val endDate = item.endDateTime?.let{Date(toMillis(it.toInt()))}
        // The current UTC time in whole seconds, passed through the same toMillis as the start and
        // end so that all three compare on one scale.
        val dateNow = Date(toMillis((Calendar.getInstance(TimeZone.getTimeZone("UTC")).timeInMillis / 1000).toInt()))
        return if(startDate != null){
            VideoInfo(
                resumePosition = getResumePosition(item.mediaId),
                url = getSourceUrl(source),
                format = getFormatFromMimeType(source),
                duration = item.duration?:0,
                msDuration = item.duration?.let{
                    toMillis(it)
                }?:0,
                isLive = dateNow > startDate && endDate != null && dateNow < endDate,
                requiresAuth = requiresAuth(item),
                playable = true
            )
        }else {
            VideoInfo(
                resumePosition = getResumePosition(item.mediaId),
                url = getSourceUrl(source),
                format = getFormatFromMimeType(source),
                duration = item.duration?:0,
                msDuration = item.duration?.let{
                    toMillis(it)
                }?:0,
                isLive = false,
                requiresAuth = requiresAuth(item),
                playable = true
            )
        }
    }

    /** With auth on, an item tagged for monthly or yearly subscribers asks for an account before it plays (and then for its entitlement). */
    private fun requiresAuth(item: VideoData) = getConfig().auth.enabled &&
        listOf("entitlement_monthly_only", "entitlement_yearly_only").any { item.tags?.contains(it, true) == true }

    /**
     * Clears category.content and then appends one entry per playlist item in feed order, so
     * refilling the same row does not duplicate entries. A null catalog leaves the row empty.
     * Items with a seriesPlaylistId become Show entries keyed by that id; the rest become
     * ContentItem2 entries with video info, cue points and captions. Returns the same object it
     * was given.
     */
    fun fillCategory(catalogDataItems: CategoryData?, category: ContentItem): ContentItem {
        category.content = listOf()
        catalogDataItems?.playlist?.forEachIndexed { i, item ->

            // the dates are evaluated but not used here
            item.startDateTime?.let{Date(toMillis(it.toInt()))}
            item.endDateTime?.let{Date(toMillis(it.toInt()))}
            Date(toMillis(Calendar.getInstance(TimeZone.getTimeZone("UTC")).timeInMillis.toInt()))
            // Tags are split on commas and compared exactly, so "news,live" is live but "news,
            // live" with a space, or "Live", is not.
            val isLive = item.tags?.split(",")?.any { it == "LIVE" || it == "live" }?:false

                if (item.seriesPlaylistId == null) {
                    // Lock rules: the tag tests are case-insensitive substring checks on the whole
                    // tags text. A monthly-tagged item unlocks with a monthly, yearly or legacy
                    // entitlement, and a yearly-tagged one only with yearly or legacy. Otherwise,
                    // including a tagged item whose entitlement is held, the item is locked
                    // exactly when the subscription is not active. For example, a yearly-tagged
                    // item is locked with only monthly held, and also with yearly held but an
                    // inactive subscription.
                    category.content += ContentItem2(
                        index = i,
                        id = item.mediaId?:"",
                        playlistId = item.feedId?:"",
                        title = item.title?:"",
                        rating = item.tvRating?.uppercase(Locale.getDefault())?:"",
                        description = item.description?:"",
                        springboardPoster = item.image?.let{ appendCacheBuster(it) }?:"",
                        featuredCellThumbnail = item.image?.let{ appendCacheBuster(it) }?:"",
                        cellThumbnail = item.image?.let{ appendCacheBuster(it) }?:"",
                        captionsUrl = findCaptionUrl(item),
                        contentCreator = item.showName?:"",
                        videoInfo = buildVideoItem(item),
                        cuePoints = buildCuePoints(item),
                        formattedDetails = item.tvRating?:"",
                        genre = item.tags,
                        locked = if(item.tags?.contains("entitlement_monthly_only", true) == true
                            && !(entitlements.hasMonthlyEntitlement() || entitlements.hasYearlyEntitlement() || entitlements.hasLegacyEntitlement())) {
                            true
                        }else if(item.tags?.contains("entitlement_yearly_only", true) == true
                            && !(entitlements.hasYearlyEntitlement() || entitlements.hasLegacyEntitlement())) {
                            true
                        }else {
                            !entitlements.isSubscriptionActive()
                        },
                        category = category,
                        live = isLive
                    )
                } else{
                    // A series entry marks a non-playable category as watched; a playable category
                    // is left unchanged.
                    if (!category.playable) category.watched = true
                    category.content += Show(
                        index = i,
                        id = item.seriesPlaylistId?:"",
                        title = item.title?:"",
                        formattedDetails = item.tvRating?:"",
                        description = item.description?:"",
                        springboardPoster = item.image?.let{ appendCacheBuster(it) }?:"",
                        featuredCellThumbnail = item.image?.let{ appendCacheBuster(it) }?:"",
                        locked = if(item.tags?.contains("entitlement_monthly_only", true) == true
                            && !(entitlements.hasMonthlyEntitlement() || entitlements.hasYearlyEntitlement() || entitlements.hasLegacyEntitlement())) {
                            true
                        } else if(item.tags?.contains("entitlement_yearly_only", true) == true
                            && !(entitlements.hasYearlyEntitlement() || entitlements.hasLegacyEntitlement())){
                            true
                        } else {
                            !entitlements.isSubscriptionActive()
                        },
                        category = category,
                    )
                }
            }
        return category
    }

    /**
     * Titles the row with the upper-cased grid string and fills it in place. The result is that
     * same object and is never null.
     */
    fun fillGridCategory(catalogDataItems: CategoryData?, category: ContentItem): ContentItem? {
        category.let {
            it.title = app.resources.getString(R.string.grid).uppercase(Locale.getDefault())
            return fillCategory(catalogDataItems, it)
        }
    }

    /**
     * Titles the row with the catalog's upper-cased title, or "" when there is none, then fills it
     * in place.
     */
    fun fillTypedCategory(catalogDataItems: CategoryData?, category: ContentItem): ContentItem? {
        category.let{category->
            category.title = catalogDataItems?.title?.uppercase(Locale.getDefault())?:""
            return fillCategory(catalogDataItems, category)
        }
    }

    /**
     * Builds one row from the whole catalog and adds its next-page state.
     */
    fun singleCategory(catalogDataItems: CategoryData?): List<ContentItem>? {
        // index 0: the rows ask for more items by their category's index, and this is the one row
        return listOf(
            nextPage(catalogDataItems, fillCategory(catalogDataItems, ContentItem(index = 0)))
        )
    }

    /** A paged category's next page (its link, or null) and whether there is one, as the database's category keeps them. */
    fun nextPage(catalogDataItems: CategoryData?, category: ContentItem): ContentItem {
        // With no links, or no "next" key, this is null, so favorite2 becomes false.
        category.seriesTitle = catalogDataItems?.links?.get("next")
        category.favorite2 = category.seriesTitle != null
        return category
    }

    /**
     * Replaces series.media. Items are sorted by season text, then episode number, then pubdate,
     * and then reversed. Season text compares as strings, so "10" sorts before "2".
     */
    fun buildSeries(catalogDataItems: CategoryData?, series: Show): List<Episode>? {
        // Cleared first so that a rebuild replaces episodes instead of appending to them.
        series.media = listOf()

        // Example: items (season "1", ep "2"), ("1", "1") and ("2", "1") sort to (1,1), (1,2),
        // (2,1), and reversing gives (2,1), (1,2), (1,1). A null season sorts first before the
        // reverse, so it ends up last. Missing or non-numeric episode numbers count as 0.
        val sortedItems = catalogDataItems?.playlist?.sortedWith(
            compareBy (
                SeasonNumberSelector,
                EpisodeNumberSelector,
                TitleSelector)
        )?.reversed()
        // true when at least one item carries an episode number
        val test = catalogDataItems?.playlist?.any{it.episodeNumber != null}
        // Each sorted item becomes an Episode appended to series.media, with the series' category
        // and the same lock rules as fillCategory.
        sortedItems?.forEachIndexed { index, it ->
            series.media += Episode(
                index = if(test == false) index else it.episodeNumber?.toIntOrNull()?:1,
                id = it.mediaId?:"",
                title = it.title?:"",
                subtitle = buildEpisodeTitle(it),
                description = it.description?:"",
                springboardPoster = it.image?.let{i->appendCacheBuster(i)}?:"",
                cellThumbnail = it.image?.let{i->appendCacheBuster(i)}?:"",
                contentCreator = it.showName?:"",
                captionsUrl = findCaptionUrl(it),
                videoInfo = buildVideoItem(it),
                locked = if(it.tags?.contains("entitlement_monthly_only", true) == true
                    && !(entitlements.hasMonthlyEntitlement() || entitlements.hasYearlyEntitlement() || entitlements.hasLegacyEntitlement())) {
                    true
                } else if(it.tags?.contains("entitlement_yearly_only", true) == true
                    && !(entitlements.hasYearlyEntitlement() || entitlements.hasLegacyEntitlement())){
                    true
                } else {
                    !entitlements.isSubscriptionActive()
                },
                category = series.category,
                series = series
            )
        }
        // Empty rather than null when the catalog or playlist is null.
        return series.media
    }

    /**
     * Groups items that have a season into Season objects keyed by a dense index, where 0 is the
     * season met first in the reversed sort. Two passes are needed: the first maps each parsed
     * season number to its index, and the second builds the seasons and episodes. Items whose
     * season is null are left out.
     */
    fun buildSeasons(catalogDataItems: CategoryData?, series: Show): MutableMap<Int, Season>? {
        val seasons = mutableMapOf<Int, Season>()
        // Maps each parsed season number to a dense index in order of first appearance. For
        // example, reversed seasons "Season 3", "Season 2", "Season 1" give {3:0, 2:1, 1:2}.
        val seasonLookup = mutableMapOf<Int,Int>()

        val sortedItems = catalogDataItems?.playlist?.sortedWith(compareBy(
            SeasonNumberKey,
            EpisodeNumberKey,
            TitleKey
        ))?.reversed()
        // keeps the number parsed from the latest item while the dense indexes are assigned
        var currentSeasonNumber = 0
        sortedItems?.forEach{
            val seasonNumber = it.seasonNumber
            if (seasonNumber != null) {
                // Text with a space uses its second word if that is a whole number ("Season 2"
                // gives 2), else its first word ("2 Extras" gives 2), else 0. The split always has
                // a second part because the text contains a space. Text without a space is read as
                // a whole number, else 0, so "Extras" maps to 0.
                currentSeasonNumber =
                    when{
                         seasonNumber.contains(" ", true)
                            ->  if(seasonNumber.split(" ")[1].toIntOrNull() != null)
                                    seasonNumber.split(" ")[1].toInt()
                                else if (seasonNumber.split(" ")[0].toIntOrNull() != null)
                                    seasonNumber.split(" ")[0].toInt()
                                else 0
                        (seasonNumber.toIntOrNull() != null)
                            ->seasonNumber.toInt()
                        else ->0
                    }
                // Each new index equals the map's size before insertion, so indexes run 0, 1, 2
                // with no gaps.
                if(!seasonLookup.containsKey(currentSeasonNumber))seasonLookup[currentSeasonNumber] = seasonLookup.entries.size
            }
        }

        // true when at least one item carries an episode number
        val test = catalogDataItems?.playlist?.any{it.episodeNumber != null}
        // Holds the previous item's season text. It is set for every item, including those without
        // a season, where it stores "null".
        var previous = ""
        var unnumberedSeason = 0
        sortedItems?.forEachIndexed{ index, it ->
            val seasonNumber = it.seasonNumber
            if (seasonNumber != null) {
                val season = if (!seasonNumber.contains(" ", true)) {
                    // Applies to non-numeric text without a space. The key is 0 until an item's
                    // text differs from the item just before it, then 1 from then on. For example,
                    // "Extras", "Extras" both get key 0, while "2" followed by "Extras" gives
                    // "Extras" key 1.
                    val seasonKey = if (seasonNumber.toIntOrNull() == null) {
                        if (previous != "" && previous != it.seasonNumber) unnumberedSeason = 1
                        unnumberedSeason
                    } else seasonLookup.getValue(seasonNumber.toInt())
                    // The first item to reach a key creates the Season, so its id and title come
                    // from that item's text. Later items with other text but the same number join
                    // it, e.g. "2" after "Season 2". getValue always finds the key, because the
                    // first pass registered every parsed number.
                    seasons.getOrPut(seasonKey){
                        Season(
                            id = seasonNumber,
                            index = seasonKey,
                            seasonNumber = seasonNumber.toIntOrNull() ?: 0,
                            title = app.resources.getString(R.string.season_title, it.seasonNumber).uppercase(Locale.getDefault())
                        )
                    }
                } else {
                    // The key is the dense index of this item's parsed number, and seasonNumber
                    // is that number.
                    val parsedNumber = seasonNumber.split(" ").let { p -> p[1].toIntOrNull() ?: p[0].toIntOrNull() ?: 0 }
                    // Parsed the same way as in the first pass, so this lookup always finds the
                    // key.
                    val seasonKey = seasonLookup.getValue(parsedNumber)
                    seasons.getOrPut(seasonKey){
                        Season(
                            id = seasonNumber,
                            index = seasonKey,
                            seasonNumber = parsedNumber,
                            title = app.resources.getString(R.string.season_title, seasonNumber).uppercase(Locale.getDefault())
                        )
                    }
                }
                // The index follows the same rule as in buildSeries, number is the parsed episode
                // number (0 when missing), and the lock rules match fillCategory.
                season.episodes.add(
                    Episode(
                        index = if(test == false) index else it.episodeNumber?.toIntOrNull()?:1,
                        id = it.mediaId?:"",
                        number = it.episodeNumber?.toIntOrNull()?:0,
                        title = it.title?:"",
                        subtitle = buildEpisodeTitle(it),
                        description = it.description?:"",
                        springboardPoster = it.image?.let{i->appendCacheBuster(i)}?:"",
                        cellThumbnail = it.image?.let{i->appendCacheBuster(i)}?:"",
                        captionsUrl = findCaptionUrl(it),
                        contentCreator = it.showName?:"",
                        videoInfo = buildVideoItem(it),
                        locked = if(it.tags?.contains("entitlement_monthly_only", true) == true
                            && !(entitlements.hasMonthlyEntitlement() || entitlements.hasYearlyEntitlement() || entitlements.hasLegacyEntitlement())) {
                            true
                        } else if(it.tags?.contains("entitlement_yearly_only", true) == true
                            && !(entitlements.hasYearlyEntitlement() || entitlements.hasLegacyEntitlement())){
                            true
                        } else {
                            !entitlements.isSubscriptionActive()
                        },
                        category = series.category,
                        season = season,
                        series = series
                    )
                )
            }
            previous = it.seasonNumber.toString()
        }
        seasons.forEach {season->
            // episodes were added in the reversed sort order; turned in place, they run by episode number
            season.value.episodes.reverse()
            // sortOrder is the 0-based position within the season, in episode order.
            season.value.episodes.forEachIndexed{ i, it->
                it.sortOrder = i
            }
        }
        // Empty rather than null when the catalog or playlist is null.
        return seasons
    }
}
