package app.content.repository

import app.base.MainApplication
import app.content.model.CategoryData
import app.content.repository2.ContentRepositoryImpl
import app.data.SocialRepository
import app.video.model.ChannelContent
import app.video.model.ContentItem
import app.video.model.ContentItem2
import app.video.model.Episode
import app.video.model.MediaService
import app.video.model.Season
import app.video.model.Show
import rx.Observable
import rx.functions.Func1
import tv.floatleft.flicast.app.data.sources.AppDataStore
import app.content.repository.CatalogDataSource as ContentEntityDataMapper
import app.net.storage.Database

/**
 * Turns raw data-store results into MediaService types through contentEntityDataMapper. Only some
 * category loaders recover from errors; the others pass failures on to the subscriber.
 */
class ContentRepository constructor(
    private val contentDataStore: AppDataStore, val contentEntityDataMapper: ContentEntityDataMapper,
    private val application: MainApplication
) : ContentRepositoryImpl(contentDataStore, contentEntityDataMapper), MediaService  {


    /**
     * Any load error becomes an empty CategoryData before mapping, so fillTypedCategory still runs
     * and the stream completes without an error.
     */
    override fun fetchCategory(category: ContentItem, isDetailPage: Boolean): Observable<ContentItem> {
        return contentDataStore.getCategoryContent(category.id)
            .onErrorReturn(EmptyCategoryOnFetch)
            .map { contentEntityDataMapper.fillTypedCategory(it, category) }
    }

    // A failed load yields an empty category instead of an error.
    object EmptyCategoryOnFetch: Func1<Throwable, CategoryData> {
        override fun call(t: Throwable): CategoryData {
            return CategoryData()
        }
    }

    /**
     * There is no onErrorReturn here, so a failed load reaches the subscriber as an error, unlike
     * fetchCategory.
     */
    override fun getCategoryPage(category: ContentItem, isDetailPage: Boolean): Observable<ContentItem>? {
        return contentDataStore.getCategoryContent(category.id)
            .map { contentEntityDataMapper.fillGridCategory(it, category) }

    }

    /**
     * The show's id is used as a category id. Errors are not caught.
     */
    override fun getSeasonMap(series: Show): Observable<Map<Int, Season>> {
        return contentDataStore.getCategoryContent(series.id)
            .map { it -> contentEntityDataMapper.buildSeasons(it, series) }
    }

    /**
     * Changes the caller's object in place and emits that same instance at once.
     */
    override fun getMediaDetails(content: ContentItem2): Observable<ContentItem2> {
        content.videoInfo.resumePosition =  contentEntityDataMapper.getResumePosition(content.id)
        return Observable.just(content)
    }

    override fun getCategoryFeed(category: ContentItem, isPlaylist: Boolean): Observable<ContentItem> {
        return contentDataStore.getCategoryContent(category.id)
            .onErrorReturn(EmptyCategoryOnFeed)
            .map { contentEntityDataMapper.fillTypedCategory(it, category) }
    }

    /**
     * Returns a new CategoryData on every call, so nothing the mapper does to one fallback reaches
     * another.
     */
    object EmptyCategoryOnFeed: Func1<Throwable, CategoryData> {
        override fun call(t: Throwable): CategoryData {
            return CategoryData()
        }
    }

    override fun getCategoryChildren(parentCategory: ContentItem?): Observable<List<ContentItem>>? {
        return contentDataStore.fetchContentList()
            .map { contentEntityDataMapper.buildCategoryList(it) }
    }
    override fun getCategoryTree(category: ContentItem, isDetailPage: Boolean): Observable<ContentItem> {
        return contentDataStore.getCategoryContent(category.id)
            .onErrorReturn(EmptyCategoryOnTree)
            .map { contentEntityDataMapper.fillTypedCategory(it, category) }
    }

    /**
     * Same fallback as the feed and fetch paths. playlist stays null in the empty result.
     */
    object EmptyCategoryOnTree: Func1<Throwable, CategoryData> {
        override fun call(t: Throwable): CategoryData {
            return CategoryData()
        }
    }

    override fun getCategoriesByQuery(query: String): Observable<List<ContentItem>>? {
        return contentDataStore.searchContent(query)
            .map { contentEntityDataMapper.singleCategory(it) }
    }

    /**
     * Reads the same live-content source as getPopularCategories.
     */
    override fun getCategoryRelated(category: ContentItem?): Observable<List<ContentItem>>? {
        return contentDataStore.getLiveContent()
            .map { contentEntityDataMapper.buildCategoryList(it) }
    }

    override fun getMediaInfo(content: ContentItem2): Observable<ContentItem2> {
        content.videoInfo.resumePosition =  contentEntityDataMapper.getResumePosition(content.id)
        return Observable.just(content)
    }

    override fun clearCache() {
        contentDataStore.clearCache()
    }

    /**
     * The user's own media: the downloaded items, grouped under the categories they were saved
     * with.
     */
    override fun getCategories(): Observable<List<ContentItem>> {
        return Observable.fromCallable {
            ContentItem2().groupByCategory(application, Database.openDatabase(application).downloadQueries.selectAll().executeAsList())
        }
    }

    override fun getRecentCategories(): Observable<List<ContentItem>> {
        return contentDataStore.fetchFeaturedContent()
            .map { contentEntityDataMapper.buildCategoryList(it) }
    }

    override fun getPopularCategories(): Observable<List<ContentItem>>? {
        return contentDataStore.getLiveContent()
            .map { contentEntityDataMapper.buildCategoryList(it) }
    }

    /**
     * Same source call as getSeasonMap, but returns a flat episode list instead of a season map.
     */
    override fun getSeasons(series: Show): Observable<List<Episode>> {
        return contentDataStore.getCategoryContent(series.id)
            .map { it -> contentEntityDataMapper.buildSeries(it, series) }
    }

    /** The channels the user follows, from the social server that the subscribe calls go to. */
    override fun getGenres(): Observable<List<ChannelContent>> =
        (application.pushTokenStore as SocialRepository).followedChannels()

    /** The subcategory list and the channels' items: the same catalogue reads as the grid's. */
    override fun getAllCategories(): Observable<List<ContentItem>> = getCategoryChildren(null)!!
    override fun getCategoryById(category: ContentItem): Observable<ContentItem> = getCategoryPage(category, true)!!
    override fun getCategoryCached(category: ContentItem, reload: Boolean) = getCategoryPage(category, reload)

}
