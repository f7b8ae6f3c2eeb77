/*
 * Maps feed models into the app's categories, items, seasons and episodes. The mapping methods
 * write their result into the category or series they are given and return that same object. Each
 * item's and episode's video info comes from the source that firstItem picks, through the open
 * source helpers, so a subclass changes resume positions, formats and URLs by overriding them.
 */
package app.content.repository2

import app.base.MainApplication
import app.feed.model.ContentList
import app.feed.model.Feed
import app.feed.model.Source
import app.video.model.ContentItem
import app.video.model.ContentItem2
import app.video.model.Episode
import app.video.model.Season
import app.video.model.Show
import app.video.model.VideoInfo

/**
 * Maps the JWR feed models (ContentList, Feed and its feed Episodes) into the app's content model.
 * CatalogDataSource extends it for the CategoryData feed and overrides the source helpers and
 * buildCategoryList.
 */
open class ContentMapper(private val application: MainApplication) {

    open fun getResumePosition(mediaId: String?): Long = 0

    open fun firstItem(list: List<Source>?): Source? = list?.firstOrNull()

    open fun getFormatFromMimeType(source: Source?): String = ""

    open fun getSourceUrl(source: Source?): String = source?.file ?: ""

    /**
     * One category per playlist, whose id is the playlist id.
     */
    open fun buildCategoryList(categories: ContentList?): List<ContentItem> {
        // Indexes follow playlist order, so three playlists give categories 0, 1 and 2; a null
        // list or null content gives an empty list.
        return categories?.content?.mapIndexed { i, c ->
            ContentItem(index = i, id = c.playlistId, featured = c.featured)
        }.orEmpty()
    }

    /**
     * Fields missing from the feed become empty strings and a missing duration becomes 0; the
     * image serves as both thumbnail and poster.
     */
    private fun toItem(item: app.feed.model.Episode, i: Int, category: ContentItem): ContentItem2 {
        val source = firstItem(item.sources)
        return ContentItem2(
            index = i,
            id = item.mediaId ?: "",
            title = item.title ?: "",
            description = item.description ?: "",
            cellThumbnail = item.image ?: "",
            springboardPoster = item.image ?: "",
            videoInfo = VideoInfo(
                resumePosition = getResumePosition(item.mediaId),
                url = getSourceUrl(source),
                format = getFormatFromMimeType(source),
                duration = item.duration ?: 0
            ),
            category = category
        )
    }

    private fun toEpisode(item: app.feed.model.Episode, i: Int, series: Show, season: Season? = null): Episode {
        val source = firstItem(item.sources)
        return Episode(
            index = i,
            id = item.mediaId ?: "",
            number = item.episodeNumber,
            title = item.title ?: "",
            description = item.description ?: "",
            cellThumbnail = item.image ?: "",
            springboardPoster = item.image ?: "",
            category = series.category,
            videoInfo = VideoInfo(
                resumePosition = getResumePosition(item.mediaId),
                url = getSourceUrl(source),
                format = getFormatFromMimeType(source),
                duration = item.duration ?: 0
            ),
            season = season,
            series = series
        )
    }

    private fun fill(feed: Feed?, category: ContentItem): ContentItem {
        // Replaces whatever content the category held; a null feed or playlist leaves it empty.
        category.content = feed?.playlist?.mapIndexed { i, item -> toItem(item, i, category) }.orEmpty()
        return category
    }

    fun applyCategoryTitle(feed: Feed?, category: ContentItem): ContentItem {
        category.title = feed?.title ?: ""
        return fill(feed, category)
    }

    /**
     * Unlike applyCategoryTitle, this keeps the category's existing title.
     */
    fun applyGridCategory(feed: Feed?, category: ContentItem): ContentItem = fill(feed, category)

    fun singletonCategory(feed: Feed?): List<ContentItem> = listOf(applyCategoryTitle(feed, ContentItem()))

    /**
     * Seasons keyed by the feed's season number; items without one are left out.
     */
    fun buildSeasons(feed: Feed?, series: Show): Map<Int, Season> {
        val seasons = mutableMapOf<Int, Season>()
        // The index i counts every playlist item, including skipped ones. With items in seasons 1,
        // none and 1, the season-1 episodes get indexes 0 and 2.
        feed?.playlist?.forEachIndexed { i, item ->
            item.seasonNumber?.let { number ->
                val season = seasons.getOrPut(number) { Season(id = number.toString(), index = number, seasonNumber = number) }
                season.episodes.add(toEpisode(item, i, series, season))
            }
        }
        // Overwrites the series' seasons even for a null feed, which leaves an empty map.
        series.seasons = seasons
        return seasons
    }

    fun buildEpisodes(feed: Feed?, series: Show): List<Episode> {
        // Episodes built here get no season.
        series.media = feed?.playlist?.mapIndexed { i, item -> toEpisode(item, i, series) }.orEmpty()
        return series.media
    }
}
