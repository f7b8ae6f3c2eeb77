/*
 * Defines the contract a media backend implements for the app. It covers session and account
 * state, channels and guides, category browsing, media details and playback, list and favorite
 * edits, series and seasons, and deep-link resolution. Every member except clearCache and
 * getCategories has a default body, so an implementation overrides only the calls its backend
 * supports. The asynchronous defaults return rx Observable.empty(), which completes without
 * emitting, so a subscriber to an unimplemented call gets onCompleted and no item rather than an
 * error. The synchronous defaults return fixed values instead.
 */
package app.video.model

import okhttp3.ResponseBody
import org.json.JSONObject
import rx.Observable
import tv.floatleft.flicore.config.FLIConfigModel

interface MediaService {

    /**
     * Abstract, so every implementation must supply it.
     */
    fun clearCache()

    /**
     * Defaults to true, so a backend that does not override it always reads as logged in.
     */
    fun isLoggedIn(): Boolean {
        return true
    }

    fun getAccount(): Thumbnail? {
        return null
    }

    /**
     * A no-op by default while getSession returns null, so a stored session is only kept where
     * both methods are overridden.
     */
    fun setSession(session: MvpdCountry?) {
    }

    fun getSession(): MvpdCountry? {
        return null
    }

    /**
     * Completes without emitting a map, so a caller that acts only in onNext never acts unless
     * this is overridden.
     */
    fun getHeaders(): Observable<Map<String, String>> {
        return Observable.empty()
    }

    /**
     * The return type is nullable although the default never returns null, so callers must still
     * handle null from overriding implementations; the same holds for the other nullable
     * Observable returns below.
     */
    fun getChannels(): Observable<List<MvpdProvider>>? {
        return Observable.empty()
    }

    fun getTags(): Observable<List<String>> {
        return Observable.empty()
    }

    fun getGuide(): Observable<Shelf> {
        return Observable.empty()
    }

    fun getGuideByKey(guide: Shelf, key: String?): Observable<Shelf> {
        return Observable.empty()
    }

    /**
     * Emits nothing rather than passing the options through unchanged, so a caller gets no
     * filtered list unless the backend overrides this.
     */
    fun filterOptions(media: ContentItem2?, options: ArrayList<Map.Entry<String, FLIConfigModel.MenuItem>>): Observable<ArrayList<Map.Entry<String, FLIConfigModel.MenuItem>>> {
        return Observable.empty()
    }

    fun getBadges(): Observable<List<ResumePosition>> {
        return Observable.empty()
    }

    fun getFeaturedGuide(): Observable<Shelf> {
        return Observable.empty()
    }

    fun getRawData(): Observable<Any> {
        return Observable.empty()
    }

    /**
     * Abstract like clearCache, and the only category call that every implementation must provide.
     */
    fun getCategories(): Observable<List<ContentItem>>?

    fun getRecentCategories(): Observable<List<ContentItem>>? {
        return Observable.empty()
    }

    fun getCategoryPage(category: ContentItem, reload: Boolean): Observable<ContentItem>? {
        return Observable.empty()
    }

    fun getCategoryById(category: ContentItem): Observable<ContentItem> {
        return Observable.empty()
    }

    fun getPopularCategories(): Observable<List<ContentItem>>? {
        return Observable.empty()
    }

    fun getCategoryTree(category: ContentItem, reload: Boolean): Observable<ContentItem>? {
        return Observable.empty()
    }

    fun getCategoriesByQuery(query: String): Observable<List<ContentItem>>? {
        return Observable.empty()
    }

    fun getCategoryChildren(item: ContentItem?): Observable<List<ContentItem>>? {
        return Observable.empty()
    }

    fun getCategoryDetail(category: ContentItem): Observable<ContentItem> {
        return Observable.empty()
    }

    fun getMediaDetails(content: ContentItem2): Observable<ContentItem2> {
        return Observable.empty()
    }

    fun getMediaInfo(content: ContentItem2): Observable<ContentItem2> {
        return Observable.empty()
    }

    fun getMediaStream(content: ContentItem2): Observable<ContentItem2> {
        return Observable.empty()
    }

    /**
     * The item with this media id; null when the backend cannot look items up by id.
     */
    fun getMediaItem(mediaId: String): ContentItem2? {
        return null
    }

    fun getLiveMediaItem(): Observable<ContentItem2?>? {
        return Observable.empty()
    }

    fun getMediaByGenre(channelContent: ChannelContent?): Observable<List<ContentItem2>>? {
        return Observable.empty()
    }

    /**
     * The media argument defaults to null, so a caller may ask for a live status without naming an
     * item.
     */
    fun getLiveStatus(media: ContentItem2? = null): Observable<ContentItem2>? {
        return Observable.empty()
    }

    fun getMediaList(): Observable<List<ContentItem2>>? {
        return Observable.empty()
    }

    fun getGenres(): Observable<List<ChannelContent>> {
        return Observable.empty()
    }

    fun getMediaExtras(media: ContentItem2): Observable<List<CuePoint2>>? {
        return Observable.empty()
    }

    fun updateMedia(content: ContentItem2): Observable<ContentItem2> {
        return Observable.empty()
    }

    fun addToMyList(content: ContentItem2): Observable<ContentItem2> {
        return Observable.empty()
    }

    /**
     * The favorites pair emits a Boolean, while the my-list pair emits the updated ContentItem2.
     */
    fun removeFromFavorites(content: ContentItem2): Observable<Boolean> {
        return Observable.empty()
    }

    fun getFavoriteMedia(): Observable<List<ContentItem2>> {
        return Observable.empty()
    }

    fun getMediaRelated(content: ContentItem2): Observable<ContentItem2> {
        return Observable.empty()
    }

    fun removeFromMyList(content: ContentItem2): Observable<ContentItem2> {
        return Observable.empty()
    }

    fun addToFavorites(content: ContentItem2): Observable<Boolean> {
        return Observable.empty()
    }

    fun getPlaybackInfo(media: ContentItem2): Observable<VideoInfo> {
        return Observable.empty()
    }

    fun getPlaybackStream(media: ContentItem2): Observable<VideoInfo> {
        return Observable.empty()
    }

    fun getMediaFeed(content: ContentItem2): Observable<ContentItem2> {
        return Observable.empty()
    }

    fun getSeriesInfo(content: Show): Observable<Show> {
        return Observable.empty()
    }

    fun getSeasons(series: Show): Observable<List<Episode>> {
        return Observable.empty()
    }

    /**
     * A no-op by default, so a reported playback position is dropped unless this is overridden.
     */
    fun setMediaPosition(media: ContentItem2, userTime: Long) {
    }

    fun downloadSeries(content: Show): Observable<ResponseBody> {
        return Observable.empty()
    }

    /**
     * Defaults to false, so no unsent changes are reported.
     */
    fun hasPendingSync(): Boolean {
        return false
    }

    fun getSeasonMap(series: Show): Observable<Map<Int, Season>> {
        return Observable.empty()
    }

    /**
     * Returns a new plain Any whatever obj holds, null included, so a caller gets no parsed model
     * from the default.
     */
    fun parseResponse(obj: JSONObject?): Any {
        return Any()
    }

    fun getCategoryItems(category: ContentItem, reload: Boolean): Observable<ContentItem>? {
        return Observable.empty()
    }

    /**
     * A no-op by default, so the result is discarded.
     */
    fun onResult(result: Any?) {
    }

    /**
     * Ignores both arguments and returns a new PlaybackRequest, so a deep link resolves to an
     * empty request unless this is overridden.
     */
    fun resolveDeepLink(deepLinkItem: PlaybackRequest, history: List<ContentItem?>?): PlaybackRequest {
        return PlaybackRequest()
    }

    fun getCategoryFeed(category: ContentItem, reload: Boolean): Observable<ContentItem>? {
        return Observable.empty()
    }

    fun loadCategoryPage(category: ContentItem, reload: Boolean): Observable<ContentItem>? {
        return Observable.empty()
    }

    fun getCategoryCards(category: ContentItem, reload: Boolean): Observable<ContentItem>? {
        return Observable.empty()
    }

    fun fetchCategory(category: ContentItem, reload: Boolean): Observable<ContentItem>? {
        return Observable.empty()
    }

    fun getCategoryRelated(item: ContentItem?): Observable<List<ContentItem>>? {
        return Observable.empty()
    }

    fun getCategoryCached(category: ContentItem, reload: Boolean): Observable<ContentItem>? {
        return Observable.empty()
    }

    fun removeSeriesFromMyList(content: Show): Observable<Show> {
        return Observable.empty()
    }

    fun getSeasonEpisodes(seasonId: String, season: Season): Observable<List<Episode>> {
        return Observable.empty()
    }

    fun toggleSeriesInMyList(content: Show): Observable<Show> {
        return Observable.empty()
    }

    fun searchCategories(query: String?): Observable<List<ContentItem>>? {
        return Observable.empty()
    }

    fun getCategoryList(item: ContentItem?): Observable<List<ContentItem>>? {
        return Observable.empty()
    }

    fun getAllCategories(): Observable<List<ContentItem>> {
        return Observable.empty()
    }

    fun updateGuide(guide: Shelf): Observable<Shelf> {
        return Observable.empty()
    }

    /**
     * The feed's brand logo, shown by the home screens; null when the feed names none.
     */
    val brandLogo: Thumbnail?
        get() = null
}
