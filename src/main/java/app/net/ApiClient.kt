/*
 * Builds one Retrofit instance per configured API endpoint, all sharing a single OkHttpClient and
 * one Gson converter. The init block first sets the logging level, then builds the lazy client and
 * stores each endpoint's Retrofit under its key in retrofits.
 */
package app.net

import app.base.MainApplication
import app.common.BuildInfo
import app.config.getConfig
import app.logging.LogSettings
import app.network.HttpConfig
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import tv.floatleft.flicore.config.FLIConfigModel
import java.io.IOException
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit

open class ApiClient(val application: MainApplication, API: FLIConfigModel.Api) {

    companion object {
        val TIMEOUT_SECONDS = getConfig().requestTimeout
        /**
         * 100 * 1024 * 1024 = 104,857,600 bytes, the upper bound for the response cache directory.
         */
        const val CACHE_SIZE_BYTES = (100 * 1024 * 1024).toLong()
    }

    private val cache = Cache(application.cacheDir, CACHE_SIZE_BYTES)

    /**
     * Being lazy, this is built on first access inside the init loop, after loggingInterceptor
     * exists and its level is set.
     */
    private val httpClient by lazy {
        OkHttpClient.Builder()
            .cookieJar(application.cookieJar)
            .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .cache(cache)
            .addInterceptor(loggingInterceptor)
            .addInterceptor(HttpConfig().UserAgentInterceptor())
            .build()

    }

    var retrofits: MutableMap<String, Retrofit>
    private val loggingInterceptor: HttpLoggingInterceptor = HttpLoggingInterceptor()

    fun clearCache() {
        // Removes every cached response; an IOException is printed and otherwise ignored.
        try {
            cache.evictAll()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    init {
        retrofits = LinkedHashMap()

        val gson = GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .excludeFieldsWithoutExposeAnnotation()
            .create()



        if (BuildInfo.isDebuggable()) {

            val report = LogSettings

            val userLevel = report.level

            // Debug builds take the level from LogSettings, or BASIC when that is null; other
            // builds log nothing.
            loggingInterceptor.level = userLevel ?: HttpLoggingInterceptor.Level.BASIC
        } else {
            loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE
        }

        API.endpoints.forEach { (key, info) ->

            val retrofit = Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(info.baseUrl)
                .client(httpClient)
                .build()

            retrofits.put(key, retrofit)
        }

    }
}
