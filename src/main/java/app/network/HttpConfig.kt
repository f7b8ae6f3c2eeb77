/*
 * Groups HTTP helpers: a success status range and an OkHttp interceptor that sets the User-Agent
 * header on each request.
 */
package app.network

import okhttp3.Interceptor
import okhttp3.Response

class HttpConfig {
    enum class StatusRange(val range: IntRange) {
        Success(200 until 300);

        val contains = { code: Int -> range.contains(code) }
    }

    open inner class UserAgentInterceptor() : Interceptor {
        /**
         * When http.agent is unset, toString on the null turns it into the text "null".
         */
        val userAgent = (System.getProperty("http.agent") as String?).toString()
        override fun intercept(chain: Interceptor.Chain): Response =
            chain.proceed(chain.request().newBuilder().header("User-Agent", userAgent).build())
    }
}
