package app.common

import rx.Observable

/**
 * Cached request wrapper.
 *
 * @property asyncRequest the request to be executed
 * @property defaultValue the value referenced when the request emits an error
 */
class CachedRequest<T>(private val asyncRequest: Observable<T>, private val defaultValue: T?) {

    private var cachedValue: T? = null

    /**
     * Loads the value from the cache or executes the request.
     * @return observable containing the cached value or the one emitted by the request
     */
    fun load(): Observable<T> {
        // A cache hit emits without subscribing to the request. Otherwise each emitted value is
        // cached when the returned observable is subscribed.
        return cachedValue?.let { Observable.just(it) } ?:
                asyncRequest.doOnNext { cachedValue = it }
                        .onErrorResumeNext { e -> defaultValue?.let { Observable.just(it) } ?: Observable.error<T>(e) }
    }

    /**
     * Invalidates the cache.
     */
    fun invalidate(): CachedRequest<T> {
        // The next load() runs the request again.
        cachedValue = null
        return this
    }
}
