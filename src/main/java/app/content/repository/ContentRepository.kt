package app.content.repository

import app.base.MainApplication
import app.content.model.CategoryData
import app.content.repository2.ContentRepositoryImpl
import app.data.SocialRepository
import app.video.model.ChannelContent
import app.video.model.ContentItem
import app.video.model.ContentItem2
import app.video.model.CuePoint2
import app.config.getAdsConfig
import app.video.model.Episode
import app.video.model.MediaService
import app.video.model.PlaybackRequest
import app.video.model.Season
import app.video.model.Show
import app.video.model.Thumbnail
import rx.Observable
import rx.functions.Func1
import tv.floatleft.flicast.app.data.sources.AppDataStore
import app.content.repository.CatalogDataSource as ContentEntityDataMapper
import app.net.storage.Database
import app.video.model.Shelf
import app.video.model.TimeSlot
import app.video.model.VideoInfo
import retrofit2.http.GET
import retrofit2.http.Path
import rx.android.schedulers.AndroidSchedulers
import tv.floatleft.flicore.ui.springboard.movie.MovieSpringboardScreen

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
            .doOnNext { data -> data.brand?.takeIf { it.isNotEmpty() }?.let { brandLogo = Thumbnail(url = it) } }
            .map<ContentItem> { contentEntityDataMapper.fillTypedCategory(it, category) }
            .doOnNext { loaded -> loaded?.content.orEmpty().filterIsInstance<ContentItem2>().forEach { loadedItems[it.id] = it } }
            .flatMap(::markFavorites)
    }

    /** The items of the categories loaded so far, by media id. */
    private val loadedItems = java.util.concurrent.ConcurrentHashMap<String, ContentItem2>()

    /** A loaded item by its media id (a navigation menu item names its movie so); null when none is loaded. */
    override fun getMediaItem(mediaId: String): ContentItem2? = loadedItems[mediaId]

    /** The items of a row keep the favourite state the server holds: those on its favourites list (none if unread). */
    private fun markFavorites(category: ContentItem?): Observable<ContentItem> =
        browseLists.favorites().onErrorReturn { emptyList() }.map { favorites ->
            category!!.apply { content.filter { item -> favorites.any { it.id == item.id } }.forEach { it.favorite = true } }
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

    /**
     * The item's cue points, unplayed, for a playback: a preroll from the ads config's preRollUrl
     * when that is set, then the ones the item holds (its feed's midrolls from
     * CatalogDataSource.buildCuePoints). One cue a second: the preroll replaces an earlier one at 0.
     */
    override fun getMediaExtras(media: ContentItem2): Observable<List<CuePoint2>>? {
        val preroll = getAdsConfig().preRollUrl.takeIf { it.isNotEmpty() }?.let { CuePoint2(id = "preroll", vastUrl = it) }
        val cues = media.cuePoints.map { it.copy(ad = null, vast = null, adsPlayed = 0, reached = false) }
        return Observable.just((listOfNotNull(preroll) + cues).distinctBy { it.startPosition })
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
     * The next page of a paged (search) category, from its nextPage link: the page's items go after
     * the ones it holds, and the link moves on. Without a link nothing is emitted.
     */
    override fun getCategoryDetail(category: ContentItem): Observable<ContentItem> {
        val shown = category.content
        return contentDataStore.searchPage(category.seriesTitle)
            .map { contentEntityDataMapper.nextPage(it, contentEntityDataMapper.fillCategory(it, category)).apply { content = shown + content } }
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
     * with. With none, nothing is emitted (as MediaService's reads do when there is nothing), so the
     * user-media screen shows its empty state.
     */
    override fun getCategories(): Observable<List<ContentItem>> {
        return Observable.fromCallable {
            ContentItem2().groupByCategory(application, Database.openDatabase(application).downloadQueries.selectAll().executeAsList())
        }.filter { it.isNotEmpty() }
    }

    override fun getRecentCategories(): Observable<List<ContentItem>> {
        return contentDataStore.fetchFeaturedContent()
            .map { contentEntityDataMapper.buildCategoryList(it) }
    }

    /** The second home's rows for a content item: the catalogue's main categories, as on Home (the feed keeps no list per item). */
    override fun searchCategories(query: String?): Observable<List<ContentItem>>? = getRecentCategories()
    /** The second home's page of a row: the same catalogue read as Home's rows. */
    override fun loadCategoryPage(category: ContentItem, reload: Boolean): Observable<ContentItem>? = fetchCategory(category, reload)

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
        (application.socialRepository as SocialRepository).followedChannels()

    /** The subcategory list and the channels' items: the same catalogue reads as the grid's. */
    override fun getAllCategories(): Observable<List<ContentItem>> = getCategoryChildren(null)!!
    override fun getCategoryById(category: ContentItem): Observable<ContentItem> = getCategoryPage(category, true)!!
    override fun getCategoryCached(category: ContentItem, reload: Boolean) = getCategoryPage(category, reload)

    /** The simple guide's calls and the channel's headers, on the content API's host. */
    interface GuideApi {
        @GET("api/guide/menu") fun menu(): Observable<List<String>>
        @GET("api/guide/schedule/{key}") fun schedule(@Path("key") key: String): Observable<List<Map<String, String>>>
        @GET("api/headers") fun headers(): Observable<Map<String, String>>
    }

    private val guideApi by lazy { contentDataStore.retrofits.getValue("categoryContent").create(GuideApi::class.java) }

    /** The channel's headers: channelCode (the guide's brand) and channelColor (the detail pages' title). */
    override fun getHeaders(): Observable<Map<String, String>> = guideApi.headers()

    /** The guide's menu options: the countries that have a schedule. */
    override fun getTags(): Observable<List<String>> = guideApi.menu()

    /**
     * Fills the guide with the key's schedule. Each slot shows its local start time; the slot on now
     * is live and is the guide's start index. The slots are built off the main thread and copied
     * into guide.content on it, since the guide's list adapter shows that same list.
     */
    override fun getGuideByKey(guide: Shelf, key: String?): Observable<Shelf> =
        guideApi.schedule(key.orEmpty()).map { slots ->
            slots.map {
                TimeSlot(title = it["title"].orEmpty(), subtitle = it["subtitle"].orEmpty(), description = it["description"].orEmpty(),
                    startTime = it.getValue("start_time"), durationMillis = it.getValue("duration_millis").toLong()).apply {
                    displayedTimeBlock = formatTime(startTime)
                    live2 = getMillisUntil(startTime).let { left -> left <= 0 && left + durationMillis > 0 }
                }
            }
        }.observeOn(AndroidSchedulers.mainThread()).map { slots ->
            // the key's slots replace what the list holds, so that two loads of one guide that
            // overlap (the picker can fire twice) leave one schedule, not both
            guide.content.clear()
            guide.content.addAll(slots)
            guide.index2 = maxOf(0, slots.indexOfFirst { it.live2 })
            guide
        }

    /** The live guide, the favourites and the tube channel's videos (BrowseLists). */
    private val browseLists by lazy { BrowseLists(contentDataStore, contentEntityDataMapper) }
    override fun getFeaturedGuide(): Observable<Shelf> = browseLists.liveGuide()
    /** A shelf asks for the live channel's stream; other items keep the stream they carry. */
    override fun getPlaybackStream(media: ContentItem2): Observable<VideoInfo> =
        if (media is Shelf) browseLists.liveStream() else Observable.just(media.videoInfo)
    override fun getMediaByGenre(channelContent: ChannelContent?) = browseLists.channelVideos(channelContent)
    override fun getFavoriteMedia() = browseLists.favorites()
    /** Favourite add (the springboards' add path); the removal is the social repository's removeFavorite. */
    override fun addToFavorites(content: ContentItem2) = browseLists.addFavorite(content)
    override fun removeFromFavorites(content: ContentItem2) = application.socialRepository!!.removeFavorite(content)
    /** My list add and remove (the movie page's user action): a copy of the item with its new favorite flag. */
    override fun addToMyList(content: ContentItem2) = browseLists.myList(content, true)
    override fun removeFromMyList(content: ContentItem2) = browseLists.myList(content, false)
    /** The series page's My List: its add button adds the series when it is not on the list and takes it off when it is; its remove button takes it off. */
    override fun toggleSeriesInMyList(content: Show) = browseLists.myList(content, content.favorite != true)
    override fun removeSeriesFromMyList(content: Show) = browseLists.myList(content, false)
    /** The Grid's movie page refreshes its item as the other pages do: with its resume position. */
    override fun updateMedia(content: ContentItem2) = getMediaInfo(content)
    /** The live status poll's item: the live guide's slot on air now, marked live; null when none is. */
    override fun getLiveMediaItem(): Observable<ContentItem2?>? =
        browseLists.liveGuide().map<ContentItem2?> { guide -> guide.content.firstOrNull { it.live2 }?.apply { live = true } }

    /** The brand that the last loaded playlist naming one gives (the playlists' "brand" logo URL). */
    override var brandLogo: Thumbnail? = null

    /**
     * A deep link names an item by its id, the link's last segment (<deepLinkHost>://media/<id>).
     * The media item is looked up among the given categories' items: the request gets it as its
     * details and its springboard as the screen to open. Without a match the request has no details.
     */
    override fun resolveDeepLink(deepLinkItem: PlaybackRequest, history: List<ContentItem?>?): PlaybackRequest {
        val id = deepLinkItem.uri?.lastPathSegment
        val item = history.orEmpty().flatMap { it?.content.orEmpty() }.filterIsInstance<ContentItem2>().firstOrNull { it.id == id }
            ?: return deepLinkItem
        deepLinkItem.player = MovieSpringboardScreen(item)
        deepLinkItem.details = item
        return deepLinkItem
    }
}
