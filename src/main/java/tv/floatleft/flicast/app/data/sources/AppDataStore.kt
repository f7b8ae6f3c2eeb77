/*
 * Extends JWRDataStore to supply featured, grid, category, live and search content as RxJava
 * Observables. Each method looks up a Retrofit instance in retrofits and an endpoint in
 * adsConfig.endpoints, both under the same key, and returns Observable.empty() when either one is
 * missing. Some methods make an HTTP call through AppSource. Others make no request and build a
 * one-item ContentList from the endpoint's id. The nested classes model the Gson-parsed reply of
 * requestMvpdList.
 */
package tv.floatleft.flicast.app.data.sources

import app.base.MainApplication
import app.config.adsConfig
import app.content.model.CategoryData
import app.feed.model.ContentList
import app.feed.model.PlaylistInfo
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.QueryMap
import retrofit2.http.Url
import rx.Observable
import java.net.URLEncoder
import tv.floatleft.flicast.jwr.data.sources.JWRDataStore
import tv.floatleft.flicore.config.FLIConfigModel

class AppDataStore(app: MainApplication, API: FLIConfigModel.Api) : JWRDataStore(app, API) {

    /**
     * Retrofit service for these requests. Because basePath is encoded, its slashes are inserted
     * as-is. The id path segment is escaped by Retrofit, while the query map is sent without
     * further encoding.
     */
    interface AppSource {
        @GET("{basePath}")
        fun requestMainCategories(@Path(value = "basePath", encoded = true) basePath: String): Observable<ContentList>

        @GET("{basePath}{id}")
        fun requestCategoryContent(@Path(value = "basePath", encoded = true) basePath: String,
                                   @Path("id") id: String,
                                   @QueryMap(encoded = true) params: Map<String, String>
        ):
                Observable<CategoryData>

        @GET("{basePath}")
        fun requestMvpdList(@Path(value = "basePath", encoded = true) basePath: String):
                Observable<RequestorConfig>

        @GET("{basePath}{id}")
        fun search(
            @Path(value = "basePath", encoded = true) basePath: String,
            @Path("id") id: String,
            @QueryMap(encoded = true) params: Map<String, String>
        ): Observable<CategoryData>

        @GET
        fun searchPage(@Url url: String): Observable<CategoryData>
    }

    /**
     * The request goes through the JWRSource service interface rather than AppSource. Each call
     * builds a new service proxy.
     */
    override fun fetchFeaturedContent(): Observable<ContentList> {
        val retrofit = retrofits["mainCategories"]

        retrofit?.let { r ->
            val endpoint = adsConfig.endpoints["mainCategories"]
            endpoint?.let {
                return r.create(JWRSource::class.java)
                        .requestMainCategories(it.basePath)
            }
        }
        return Observable.empty()
    }

    /**
     * The retrofit is only checked for presence and no request is sent. The Observable emits one
     * list holding a single PlaylistInfo whose playlistId is the endpoint's id, then completes.
     */
    override fun fetchContentList(): Observable<ContentList> {
        val retrofit = retrofits["gridCategory"]

        retrofit?.let { r ->
            val endpoint = adsConfig.endpoints["gridCategory"]
            endpoint?.let {
                // wraps the configured playlist id in a single-entry content list
                val list = ContentList()
                val playlistInfo = PlaylistInfo()
                playlistInfo.playlistId = it.id
                list.content = listOf(playlistInfo)
                return Observable.just(list)
            }
        }
        return Observable.empty()
    }

    fun getCategoryContent(id: String): Observable<CategoryData> {
        // This one id is routed to the recentlyAddedContent retrofit and endpoint, and every other
        // id goes to categoryContent. If the recentlyAddedContent configuration is missing, the
        // call does not fall back to categoryContent and returns empty.
        if(id == "1asj33hD") {
            retrofits["recentlyAddedContent"]?.let { r ->
                val endpoint = adsConfig.endpoints["recentlyAddedContent"]
                endpoint?.let {
                    return r.create(AppSource::class.java)
                        .requestCategoryContent(it.basePath, id, it.params)
                }
            }

        } else {
            retrofits["categoryContent"]?.let { r ->
                val endpoint = adsConfig.endpoints["categoryContent"]
                endpoint?.let {
                    return r.create(AppSource::class.java)
                        .requestCategoryContent(it.basePath, id, it.params)
                }

            }

        }
        return Observable.empty()
    }

    /**
     * Works like fetchContentList, but reads the LiveContent key.
     */
    fun getLiveContent(): Observable<ContentList> {
        val retrofit = retrofits["LiveContent"]

        retrofit?.let { r ->
            val endpoint = adsConfig.endpoints["LiveContent"]
            endpoint?.let {
                val list = ContentList()
                val playlistInfo = PlaylistInfo()
                playlistInfo.playlistId = it.id
                list.content = listOf(playlistInfo)
                return Observable.just(list)
            }
        }
        return Observable.empty()
    }


    class RequestorConfig {
        @Expose
        @SerializedName("requestor")
        var requestor: MvpdsConfig? = null
    }

    class MvpdsConfig {
        @Expose
        @SerializedName("mvpds")
        var mvpds: MvpdListConfig? = null
    }

    /**
     * mvpdList keeps its empty default when the key is absent, but an explicit JSON null sets it
     * to null.
     */
    class MvpdListConfig {
        @Expose
        @SerializedName("mvpd")
        var mvpdList: List<MvpdInfo>? = emptyList()
    }

    class MvpdInfo {
        @Expose
        @SerializedName("id")
        var id: ConfigValue? = null

        @Expose
        @SerializedName("displayName")
        var displayName: ConfigValue? = null

        @Expose
        @SerializedName("logoUrl")
        var logoUrl: ConfigValue? = null
    }

    class ConfigValue {
        @Expose
        @SerializedName("value")
        var value: kotlin.String? = null

        @Expose
        @SerializedName("visible")
        var visible: kotlin.Boolean? = null
    }

    /**
     * The query replaces the endpoint's params and id fills the id segment; because the map is
     * encoded = true, the text is percent-encoded here before it is sent.
     */
    fun searchContent(query: String): Observable<CategoryData> {
        val retrofit = retrofits["search"]
        retrofit?.let { r ->
            val endpoint = adsConfig.endpoints["search"]
            endpoint?.let {
                // URLEncoder does form encoding and writes spaces as "+". Swapping those for %20
                // gives query-string encoding, and encoded = true stops Retrofit from encoding
                // again. A literal "+" is already %2B before the swap, so it survives. For
                // example, "a+b c" becomes "a%2Bb+c" and then "a%2Bb%20c".
                val p = mapOf<String,String>("search" to URLEncoder.encode(query, "UTF-8").replace("+", "%20"))
                return r.create(AppSource::class.java)
                    .search(it.basePath, it.id, p)
            }
        }
        return Observable.empty()
    }

    /** The page a search reply links to as its next one; with no link, an Observable that completes without emitting. */
    fun searchPage(url: String?): Observable<CategoryData> {
        retrofits["search"]?.let { r ->
            url?.let {
                // @Url replaces the retrofit's base URL with the given one, relative or absolute,
                // while reusing the search instance's client and converters.
                return r.create(AppSource::class.java).searchPage(it)
            }
        }
        return Observable.empty()
    }

}
