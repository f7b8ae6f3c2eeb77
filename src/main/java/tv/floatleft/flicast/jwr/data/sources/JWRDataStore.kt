/*
 * Provides the feed and MVPD data for this app over Retrofit, with each call keyed by a name such
 * as "search" or "mainCategories". Each fetch method looks up a Retrofit instance in the inherited
 * retrofits map and the endpoint with the same key in the API config, then builds the JWRSource
 * call from that endpoint's basePath, id and params. If either lookup fails, the method returns an
 * empty Observable instead of an error. fetchContentList is the one method that sends no request
 * and builds its result locally. The nested model classes give the JSON shape of the MVPD list
 * response.
 */
package tv.floatleft.flicast.jwr.data.sources

import app.base.MainApplication
import app.config.getApiConfig
import app.net.ApiClient as BaseDataStore
import app.feed.model.ContentList
import app.feed.model.Feed
import app.feed.model.PlaylistInfo
import app.feed.repository.FeedRepository
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.QueryMap
import rx.Observable
import java.net.URLEncoder
import tv.floatleft.flicore.config.FLIConfigModel

open class JWRDataStore(app: MainApplication, API: FLIConfigModel.Api) : BaseDataStore(app, API), FeedRepository {

  /**
   * Each MVPD attribute arrives as an object that pairs a value with a visible flag, so id,
   * display name and logo all share this shape.
   */
  class MvpdLabel {
    @Expose @SerializedName("value") var value: String? = null
    @Expose @SerializedName("visible") var visible: Boolean? = null
  }

  class Mvpd {
    @Expose @SerializedName("id") var id: MvpdLabel? = null
    @Expose @SerializedName("displayName") var displayName: MvpdLabel? = null
    @Expose @SerializedName("logoUrl") var logoUrl: MvpdLabel? = null
  }

  /**
   * Together with the wrappers below, this reads requestor.mvpds.mvpd[] from the response; a
   * directly constructed instance starts with an empty list.
   */
  class MvpdList {
    @Expose @SerializedName("mvpd") var mvpd: List<Mvpd>? = emptyList()
  }

  class MvpdsWrapper {
    @Expose @SerializedName("mvpds") var mvpds: MvpdList? = null
  }

  class RequestorResponse {
    @Expose @SerializedName("requestor") var requestor: MvpdsWrapper? = null
  }

  interface JWRSource {
    /**
     * basePath is marked encoded, so slashes in the configured path stay as they are, while the id
     * path segment is escaped by Retrofit.
     */
    @GET("{basePath}")
    fun requestMvpdList(@Path(value="basePath", encoded=true) basePath:String):Observable<RequestorResponse>
    @GET("{basePath}{id}")
    fun search(@Path(value="basePath", encoded = true) basePath:String,
               @Path("id") id:String,
               @QueryMap(encoded = true) params:Map<String, String>):Observable<Feed>
    @GET("{basePath}")
    fun requestMainCategories(@Path(value="basePath", encoded = true) basePath:String):Observable<ContentList>
    @GET("{basePath}{id}")
    fun requestCategoryContent(@Path(value = "basePath", encoded = true) basePath:String,
                               @Path("id") id: String,
                               @QueryMap(encoded = true) params:Map<String, String>):Observable<Feed>
  }

  override fun fetchConfig(): Observable<RequestorResponse> {
    var ret:Observable<RequestorResponse>? = null
    // If the retrofit or the endpoint for this key is missing, ret stays null and an empty
    // Observable is returned, so subscribers complete with no items.
    retrofits["mvpdList"]?.let { retrofit ->
      getApiConfig().endpoints["mvpdList"]?.let { endpoint ->
        ret = retrofit.create(JWRSource::class.java).requestMvpdList(endpoint.basePath)
      }
    }
    return ret ?: Observable.empty()
  }

  override fun fetchFeed(query: String): Observable<Feed> {
    var ret:Observable<Feed>? = null
    retrofits["search"]?.let { retrofit ->
      getApiConfig().endpoints["search"]?.let { endpoint ->
        val params = mapOf("search" to URLEncoder.encode(query, "UTF-8"))
        ret = retrofit.create(JWRSource::class.java).search(endpoint.basePath, endpoint.id, params)
      }
    }
    return ret ?: Observable.empty()
  }

  override fun fetchFeaturedContent(): Observable<ContentList> {
    var ret:Observable<ContentList>? = null
    retrofits["mainCategories"]?.let { retrofit ->
      getApiConfig().endpoints["mainCategories"]?.let { endpoint ->
        ret = retrofit.create(JWRSource::class.java).requestMainCategories(endpoint.basePath)
      }
    }
    return ret ?: Observable.empty()
  }

  override fun fetchContentList(): Observable<ContentList> {
    var ret:Observable<ContentList>? = null
    // No request is made: the configured endpoint id becomes the only playlist entry, but a
    // "gridCategory" retrofit must still exist or the result is empty.
    retrofits["gridCategory"]?.let { retrofit ->
      getApiConfig().endpoints["gridCategory"]?.let { endpoint ->
        val contentList = ContentList()
        val playListInfo = PlaylistInfo()
        playListInfo.playlistId = endpoint.id
        contentList.content = listOf(playListInfo)
        ret = Observable.just(contentList)
      }
    }
    return ret ?: Observable.empty()
  }

  override fun fetchPlaylist(id:String): Observable<Feed> {
    var ret:Observable<Feed>? = null
    retrofits["categoryContent"]?.let { retrofit ->
      getApiConfig().endpoints["categoryContent"]?.let { endpoint ->
        ret = retrofit.create(JWRSource::class.java).requestCategoryContent(endpoint.basePath, id, endpoint.params)
      }
    }
    return ret ?: Observable.empty()
  }
}
