/*
 * Retrofit endpoint that streams a media file from a full URL given at call time, returning the
 * raw response body without buffering it in memory.
 */
package tv.floatleft.flicore.downloads

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url

interface MediaDownloaderInterface {

    @Streaming
    @GET
    fun downloadRegularMediaFile(@Url videoUrl: String): Call<ResponseBody>
}
