/*
 * Contract for fetching feed data as RxJava Observables, covering playlists by id, feeds by URL,
 * the content list, featured content and config, plus clearCache.
 */
package app.feed.repository

import app.feed.model.ContentList
import app.feed.model.Feed
import rx.Observable
import tv.floatleft.flicast.jwr.data.sources.JWRDataStore

interface FeedRepository {
    fun fetchPlaylist(playlistId: String): Observable<Feed>
    fun fetchContentList(): Observable<ContentList>
    fun fetchFeaturedContent(): Observable<ContentList>
    fun fetchFeed(feedUrl: String): Observable<Feed>
    fun fetchConfig(): Observable<JWRDataStore.RequestorResponse>
    fun clearCache()
}
