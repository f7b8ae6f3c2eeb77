/*
 * Receives the result of tracking requests enqueued by VastService.fireTrackingEvent; it keeps the
 * event URL and passes nothing back to the caller.
 */
package tv.floatleft.flicore.ads.vast

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class VastServiceCallback(
        private val trackingEventUrl:String
) : Callback<ResponseBody> {
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (!response.isSuccessful) {
            response.code()
        }
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
    }
}
