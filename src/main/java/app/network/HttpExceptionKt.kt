/*
 * Gives an HttpErrorInfo only for an HttpException, and null for any other throwable.
 */
package app.network

import retrofit2.HttpException

fun Throwable.httpExceptionInfo(): HttpErrorInfo? = if (this is HttpException) HttpErrorInfo(this) else null
