/*
 * Declares a callback-based contract on top of CacheContract for loading series, seasons, episodes
 * and headers, for resolving deep links and for downloading.
 */
package app.series.content

import app.video.model.ContentItem
import app.video.model.PlaybackRequest
import app.video.model.Season
import app.video.model.Show
import okhttp3.ResponseBody
import q.a.b.r.config.cache.CacheContract
import rx.Subscription

interface SeriesContentService : CacheContract {

    fun loadContent(content: Show, callback: (Throwable?, Show?) -> Unit)
    /**
     * loadSeries and loadHeaders have empty default bodies, so an implementation that does not
     * override them never calls the callback.
     */
    fun loadSeries(series: Show, callback: (Throwable?, Show?) -> Unit) {}
    fun loadSeasons(series: Show, callback: (Throwable?, Show?) -> Unit): Subscription
    fun loadEpisode(seasonNumber: Int, series: Show, callback: (Throwable?, Season?) -> Unit): Subscription
    fun loadHeaders(callback: (Throwable?, Map<String, String>?) -> Unit) {}

    fun refreshContent(content: Show,
                       callback: (Throwable?, Show?) -> Unit)

    fun resolveDeepLink(deepLinkItem: PlaybackRequest, items: List<ContentItem>?): PlaybackRequest
    fun downloadContent(content: Show, callback: (Throwable?, ResponseBody?) -> Unit)
}
