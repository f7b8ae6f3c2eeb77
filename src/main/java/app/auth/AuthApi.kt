/*
 * Builds an API client for the "authentication" endpoint from the app config, and construction
 * fails when the config has no such endpoint.
 */
package app.auth

import app.base.ApiClient
import app.base.MainApplication
import app.config.getApiConfig
import tv.floatleft.flicore.config.FLIConfigModel

open class AuthApi  constructor (application: MainApplication, baseRequest: FLIConfigModel.Endpoint = getApiConfig().endpoints["authentication"] ?: throw IllegalStateException("Authentication API does not exist in config")): ApiClient(application, baseRequest) {
    private val authConfig = baseRequest
}
