/*
 * Copies the status, message, headers, content type and error body lines out of a Retrofit
 * HttpException, leaving response parts null when absent.
 */
package app.network

import retrofit2.HttpException

class HttpErrorInfo(error: HttpException) {
    val code = error.code()
    val message = error.message
    var headers = error.response()?.headers()
    var mediaType = error.response()?.errorBody()?.contentType()
    var errorBody = error.response()?.errorBody()?.charStream()?.readLines()
}
