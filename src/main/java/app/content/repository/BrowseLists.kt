package app.content.repository

import app.content.model.CategoryData
import app.video.model.ChannelContent
import app.video.model.ContentItem
import app.video.model.ContentItem2
import app.video.model.Shelf
import app.video.model.Show
import app.video.model.TimeSlot
import app.video.model.VideoInfo
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import rx.Observable
import tv.floatleft.flicast.app.data.sources.AppDataStore
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * What ContentRepository serves to the live guide, the favourites list and the tube channel: the
 * live guide is the catalogue's live playlist, the rest comes from the content API's host.
 */
class BrowseLists(private val store: AppDataStore, private val mapper: CatalogDataSource) {

    interface Api {
        @GET("api/channel/{owner}") fun channel(@Path("owner") owner: String): Observable<CategoryData>
        @GET("api/favorites") fun favorites(): Observable<CategoryData>
        @POST("api/favorites/{id}") fun add(@Path("id") id: String): Observable<Boolean>
        @POST("api/favorites/{id}/remove") fun remove(@Path("id") id: String): Observable<Boolean>
        @POST("api/mylist/{id}") fun addToList(@Path("id") id: String): Observable<Boolean>
        @POST("api/mylist/{id}/remove") fun removeFromList(@Path("id") id: String): Observable<Boolean>
    }

    companion object {
        fun api(retrofit: Retrofit?): Api = retrofit!!.create(Api::class.java)
    }

    private val api by lazy { api(store.retrofits.getValue("categoryContent")) }

    private fun items(data: CategoryData): List<ContentItem2> =
        mapper.fillCategory(data, ContentItem()).content.filterIsInstance<ContentItem2>()

    /** The channel owner's videos. */
    fun channelVideos(channel: ChannelContent?): Observable<List<ContentItem2>> =
        api.channel(channel?.channelOwner?.id.toString()).map(::items)

    fun favorites(): Observable<List<ContentItem2>> = api.favorites().map(::items)

    /** Adds the item to the favourites; answers its new state (true). */
    fun addFavorite(item: ContentItem2): Observable<Boolean> = api.add(item.id)

    /** Adds the item to the user's list or takes it off; answers a copy of the item whose favorite flag is its new state. */
    fun myList(item: ContentItem2, add: Boolean): Observable<ContentItem2> =
        (if (add) api.addToList(item.id) else api.removeFromList(item.id)).map { item.copy().apply { favorite = it } }

    /** The same for a series: answers a series of its id and title whose favorite flag is its new state. */
    fun myList(series: Show, add: Boolean): Observable<Show> =
        (if (add) api.addToList(series.id) else api.removeFromList(series.id)).map { Show(id = series.id, title = series.title).apply { favorite = it } }

    private fun livePlaylist(): Observable<CategoryData> =
        store.getLiveContent().flatMap { store.getCategoryContent(it.content!!.first().playlistId!!) }

    /**
     * The live guide: each item of the live playlist is a time slot from its start to its end;
     * the slot on air now is live and is the guide's start index.
     */
    fun liveGuide(): Observable<Shelf> = livePlaylist().map { data ->
        val gmt = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("GMT") }
        val slots = data.playlist.orEmpty().map { item ->
            val start = item.startDateTime?.toLong() ?: 0L
            val end = item.endDateTime?.toLong() ?: start
            TimeSlot(id = item.mediaId ?: "", title = item.title ?: "", description = item.description ?: "",
                cellThumbnail = item.image ?: "", live2 = mapper.buildVideoItem(item).isLive,
                startTime = gmt.format(Date(start * 1000)), durationMillis = (end - start) * 1000).apply {
                displayedTimeBlock = formatTime(startTime)
            }
        }
        Shelf(id = data.feedId ?: "", title = data.title ?: "", content = slots.toMutableList(),
            index2 = maxOf(0, slots.indexOfFirst { it.live2 }))
    }

    /** The live channel's stream: that of the live playlist's item on air now (none: no url). */
    fun liveStream(): Observable<VideoInfo> = livePlaylist().map { data ->
        data.playlist.orEmpty().map { mapper.buildVideoItem(it) }.firstOrNull { it.isLive } ?: VideoInfo()
    }
}
