package app.content.repository2

import app.feed.model.ContentList as CategoryList
import app.feed.model.Feed as ContentList
import app.video.model.ContentItem
import app.video.model.Episode
import app.video.model.ContentItem2 as Media
import app.video.model.MediaService
import app.video.model.CatalogSource
import app.video.model.MvpdProvider
import app.video.model.Season
import app.video.model.Show
import rx.Observable
import rx.functions.Func1
import tv.floatleft.flicast.jwr.data.sources.JWRDataStore

/**
 * ContentModel Service Repository
 *
 * Data repository abstraction around the DataStore being used.
 *
 *
 * @see MediaService
 */
abstract class ContentRepositoryImpl
/**
 * Construct a `ContentRepositoryImpl` with a `JWRDataStore` and `ContentMapper`
 *
 * @param contentDataStore The content data store used to retrieve media data
 * @param contentEntityDataMapper The mapper used for transforming content entities
 */
constructor(
        /**
         * Content data store
         */
        private val contentDataStore: JWRDataStore,
        /**
         * Content entity mapper
         */
        private val contentEntityDataMapper: ContentMapper) : MediaService, CatalogSource {

    /**
     * Convert a requestor response in to a `List` of `MvpdProvider`, using empty strings for missing values.
     */
    private fun toItems(response: JWRDataStore.RequestorResponse?): List<MvpdProvider> {
        // A null at any level (response, requestor, mvpds or mvpd) yields an empty list, not an
        // error.
        return response?.requestor?.mvpds?.mvpd?.map {
            // Missing fields become empty strings, so a provider with no id is still included
            // rather than dropped.
            val id = it.id?.value ?: ""
            val name = it.displayName?.value ?: ""
            val logo = it.logoUrl?.value ?: ""
            MvpdProvider(id, name, logo)
        } ?: emptyList()
    }

    override fun clearCache() {
        contentDataStore.clearCache()
    }

    /**
     * Fetch the category content, falling back to an empty content list on error
     *
     * @param category
     * @param refresh
     *
     * @return The category mapped from the fetched content
     */
    override fun fetchCategory(category: ContentItem, refresh: Boolean): Observable<ContentItem> {
        // Errors become an empty ContentList here, so the mapper always runs and the category is
        // still emitted instead of the stream failing.
        return contentDataStore.fetchPlaylist(category.id)
                .onErrorReturn(EmptyOnErrorFunc)
                .map { child: ContentList? -> contentEntityDataMapper.applyCategoryTitle(child, category) }
    }

    /**
     * Fetch the category page data
     *
     * @param category
     * @param refresh
     *
     * @return The refreshed category data
     */
    override fun getCategoryPage(category: ContentItem, refresh: Boolean): Observable<ContentItem>? {
        // Unlike fetchCategory, this has no error fallback, so a failed playlist fetch reaches the
        // subscriber as an error.
        return contentDataStore.fetchPlaylist(category.id).map { child: ContentList? -> contentEntityDataMapper.applyGridCategory(child, category) }
    }

    override fun getCategoryList(category: ContentItem?): Observable<List<ContentItem>>? {
        return contentDataStore.fetchContentList().map { list: CategoryList? -> contentEntityDataMapper.buildCategoryList(list) }
    }

    /**
     * Fetch the categories matching a query
     *
     * @param query The search query
     * @return The matching categories
     */
    override fun getCategoriesByQuery(query: String): Observable<List<ContentItem>>? {
        return contentDataStore.fetchFeed(query).map { child: ContentList? -> contentEntityDataMapper.singletonCategory(child) }
    }

    /**
     * Set the stored resume position on the media
     *
     * @param content [Media]
     *
     * @return The media with its resume position set
     */
    override fun getMediaDetails(content: Media): Observable<Media> {
        // This mutates the passed media in place and emits that same instance; nothing is fetched
        // from the data store.
        content.videoInfo.resumePosition = contentEntityDataMapper.getResumePosition(content.id)
        return Observable.just(content)
    }

    override fun getMediaStream(content: Media): Observable<Media> {
        // Same as getMediaDetails: only the resume position is refreshed on the given instance.
        content.videoInfo.resumePosition = contentEntityDataMapper.getResumePosition(content.id)
        return Observable.just(content)
    }

    /**
     * Get the popular categories
     *
     * @return An Observable that emits a list of popular categories [ContentItem]
     */
    override fun getPopularCategories(): Observable<List<ContentItem>>? {
        return contentDataStore.fetchFeaturedContent().map { list: CategoryList? -> contentEntityDataMapper.buildCategoryList(list) }
    }

    /**
     * Get the seasons for a particular series
     *
     * @param series The series to retrieve seasons for
     *
     * @return An Observable that emits a map of season number to season
     */
    override fun getSeasonMap(series: Show): Observable<Map<Int, Season>> {
        return contentDataStore.fetchPlaylist(series.id).map { list: ContentList? -> contentEntityDataMapper.buildSeasons(list, series) }
    }

    /**
     * Get the episodes for a particular series
     *
     * @param series The series to retrieve episodes for
     *
     * @return An Observable that emits a list of episodes for the series
     */
    override fun getSeasons(series: Show): Observable<List<Episode>> {
        // Uses the same playlist fetch as getSeasonMap, mapped to a flat episode list instead of
        // seasons.
        return contentDataStore.fetchPlaylist(series.id).map { list: ContentList? -> contentEntityDataMapper.buildEpisodes(list, series) }
    }

    override fun getChannels(): Observable<List<MvpdProvider>>? {
        // A null config response maps to an empty provider list through toItems.
        return contentDataStore.fetchConfig().map { data: JWRDataStore.RequestorResponse? -> toItems(data) }
    }

    /**
     * The MVPD sign-in screens read the provider list through CatalogSource.
     */
    override fun providers(): Observable<List<MvpdProvider>>? = getChannels()

    // Stateless and ignores the throwable, so one shared instance can serve every stream; each
    // call returns a fresh ContentList.
    object EmptyOnErrorFunc : Func1<Throwable, ContentList?> {
        override fun call(throwable: Throwable): ContentList {
            return ContentList()
        }
    }
}
