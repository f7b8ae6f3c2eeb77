/*
 * Builds a Retrofit instance on top of one shared OkHttp client that has persistent cookies, a
 * disk cache, 10-second timeouts, request-body logging in debuggable builds only, and a user-agent
 * interceptor. The constructor calls initRetrofit only when the endpoint has a non-null, valid
 * base URL. Otherwise retrofit stays null until initRetrofit is called directly. The mode picks
 * either a Gson converter (snake_case field names, lenient parsing) or a SimpleXML converter.
 */
package app.base

import android.webkit.URLUtil
import app.common.BuildInfo
import app.network.HttpConfig
import com.google.gson.Gson
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.simplexml.SimpleXmlConverterFactory
import tv.floatleft.flicore.config.FLIConfigModel
import java.util.concurrent.TimeUnit

open class ApiClient(
    val application: MainApplication,
    config: FLIConfigModel.Endpoint?,
    private val mode: ApiClient.Mode = ApiClient.Mode.JSON
) {
    companion object {
        /**
         * 100 * 1024 * 1024 = 104,857,600 bytes of HTTP cache, kept under the application's cache
         * directory.
         */
        const val CACHE_SIZE = 100L * 1024 * 1024
        const val TIMEOUT_SECONDS = 10L
    }

    enum class Mode { JSON, XML }

    private val cache = Cache(application.cacheDir, CACHE_SIZE)
    private val loggingInterceptor = HttpLoggingInterceptor().apply {
        if (BuildInfo.isDebuggable()) this.level = HttpLoggingInterceptor.Level.BODY
        else this.level = HttpLoggingInterceptor.Level.NONE
    }

    /**
     * Built on first use, so the application's cookie jar is read at that point, and every later
     * initRetrofit call reuses the same client and cache.
     */
    private val httpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .cookieJar(application.cookieJar)
            .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .cache(cache)
            .addInterceptor(loggingInterceptor)
            .addInterceptor(HttpConfig().UserAgentInterceptor())
            .build()
    }

    private val gson: Gson by lazy {
        com.google.gson.GsonBuilder()
            .setFieldNamingPolicy(com.google.gson.FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .setLenient()
            .create()
    }

    var retrofit: Retrofit? = null

    init {
        config?.let { cfg ->
            val temp = cfg.baseUrl
            // A null or malformed base URL skips setup and leaves retrofit null.
            if (temp != null && temp.let(URLUtil::isValidUrl)) initRetrofit(temp)
        }
    }

    fun initRetrofit(baseUrl: String) {
        retrofit = Retrofit.Builder()
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .baseUrl(baseUrl)
            .client(httpClient)
            .apply {
                when (mode) {
                    Mode.JSON -> addConverterFactory(GsonConverterFactory.create(gson))
                    Mode.XML -> addConverterFactory(SimpleXmlConverterFactory.create())
                }
            }
            .build()
    }
}
