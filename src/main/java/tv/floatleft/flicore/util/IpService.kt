/*
 * Looks up the public IP address by calling a list of plain-text HTTP endpoints in order, each
 * registered with ApiClient under its list index as key.
 */
package tv.floatleft.flicore.util

import app.base.MainApplication
import app.net.ApiClient
import retrofit2.Retrofit
import retrofit2.http.GET
import rx.Observable
import tv.floatleft.flicore.config.FLIConfigModel

class IpService(app: MainApplication) : ApiClient(app, config) {
  companion object {
    /**
     * Keys are "0" and "1", matching the provider number that fetchIp turns into a string to pick
     * its Retrofit.
     */
    val providers: Map<String, Any> = listOf("https://api.ipify.org/", "https://ipv4.icanhazip.com/").mapIndexed { i, s ->
        i.toString() to mapOf(
          "baseUrl" to s
        )
    }.toMap()
    val config by lazy { FLIConfigModel.Api(providers) }
  }

  // Tries each provider in turn and falls back to "0.0.0.0" once all of them have failed
  fun fetchIp(provider: Int = 0): Observable<String> {
    return if (provider < providers.size) {
      (retrofits[provider.toString()]!! as Retrofit).create(IpApi::class.java).getIp().onErrorResumeNext {
        fetchIp(provider + 1)
      }
    } else {
      Observable.just("0.0.0.0")
    }
  }

  interface IpApi {
    @GET(".")
    fun getIp(): Observable<String>
  }
}
