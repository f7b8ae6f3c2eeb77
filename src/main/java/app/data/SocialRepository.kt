package app.data

import app.base.ApiClient
import app.base.MainApplication
import app.video.model.CommentPage
import app.video.model.ContentItem
import app.video.model.ContentItem2
import app.video.model.ItemHolder
import app.video.model.PlaylistEntry
import app.video.model.ChannelContent
import app.video.model.ChannelOwner
import retrofit2.http.Field
import retrofit2.http.GET
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Path
import rx.Observable
import tv.floatleft.flicore.config.FLIConfigModel

/**
 * The GuideRepository that MainApplication.socialRepository holds. The movie springboard's social
 * calls go to the content API's host: like, dislike and report answer the item's social counts,
 * which replace its metadata; subscribe and unsubscribe answer the channel's new state;
 * removeFavorite takes an item off the favourites. The playlist calls have no server and complete
 * without an item, as MediaService's defaults do.
 */
class SocialRepository(application: MainApplication, endpoint: FLIConfigModel.Endpoint?) :
    ApiClient(application, endpoint), GuideRepository {

    interface SocialApi {
        @POST("api/social/{id}/like")
        fun like(@Path("id") id: String): Observable<CommentPage>

        @POST("api/social/{id}/dislike")
        fun dislike(@Path("id") id: String): Observable<CommentPage>

        @FormUrlEncoded
        @POST("api/social/{id}/report")
        fun report(@Path("id") id: String, @Field("reason") reason: String): Observable<CommentPage>

        @POST("api/social/{id}/subscribe")
        fun subscribe(@Path("id") id: String): Observable<Boolean>

        @POST("api/social/{id}/unsubscribe")
        fun unsubscribe(@Path("id") id: String): Observable<Boolean>

        @GET("api/social/channels")
        fun channels(): Observable<List<FollowedChannel>>
    }

    /** A followed channel: its owner and the media id its social calls go through. */
    class FollowedChannel(val id: String = "", val owner: ChannelOwner = ChannelOwner())

    /** The channels the user follows, as the subscriptions screen lists them. */
    fun followedChannels(): Observable<List<ChannelContent>> = api.channels().map { list ->
        list.map { ChannelContent(channelOwner = it.owner, title = it.owner.name ?: "").apply { id = it.id } }
    }

    private val api: SocialApi by lazy { retrofit!!.create(SocialApi::class.java) }

    private fun Observable<CommentPage>.into(item: ContentItem2): Observable<ContentItem2> =
        map { item.metadata = it; item }

    override fun reportContent(content: ContentItem2, reason: String) = api.report(content.id, reason).into(content)

    override fun likeContent(content: ContentItem2) = api.like(content.id).into(content)

    override fun dislikeContent(content: ContentItem2) = api.dislike(content.id).into(content)

    override fun subscribeChannel(content: ContentItem2): Observable<Boolean> = api.subscribe(content.id)

    override fun unsubscribeChannel(content: ContentItem2): Observable<Boolean> = api.unsubscribe(content.id)

    override fun loadSection(item: ContentItem): Observable<ContentItem> = Observable.empty()

    override fun fetchSection(section: ContentItem): Observable<ContentItem> = Observable.empty()

    override fun renameSection(section: ContentItem, newName: String): Observable<ContentItem> = Observable.empty()

    override fun attachEntry(section: ContentItem, holder: ItemHolder): Observable<ContentItem> = Observable.empty()

    override fun moveEntry(parent: ItemHolder, entry: PlaylistEntry): Observable<ItemHolder> = Observable.empty()

    override fun isCached(item: ContentItem2): Observable<Boolean> = Observable.empty()

    /** Takes the item off the favourites; answers its new state (false). */
    override fun removeFavorite(item: ContentItem2): Observable<Boolean> = app.content.repository.BrowseLists.api(retrofit).remove(item.id)

    override fun isBookmarked(item: ContentItem2): Observable<Boolean> = Observable.empty()

    override fun isHidden(item: ContentItem2): Observable<Boolean> = Observable.empty()
}
