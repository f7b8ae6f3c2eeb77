/*
 * Turns MediaService's RxJava observables into the callback style of SeriesContentService and
 * inherits cache behaviour from CacheImpl. Each asynchronous loader runs the repository work on
 * the io scheduler and delivers events on the Android main thread. A nested Observer then turns
 * the stream into callback calls. Some observers report each onNext, while others keep the last
 * item and report it at completion. loadSeasons falls back to fetchSeries when no seasons arrive,
 * and loadEpisode needs the season to be present on the show already.
 */
package app.series.content

import ads.tracking.SeriesError
import app.analytics.FliAnalytics
import app.resume.controller.ResumePositionController
import app.video.model.ContentItem
import app.video.model.Episode
import app.video.model.MediaService
import app.video.model.PlaybackRequest
import app.video.model.Season
import app.video.model.Show
import q.a.b.r.config.cache.CacheImpl
import q.a.b.r.j.playback.SeasonEpisodesNotFoundError
import q.a.b.r.j.playback.SeriesContentNotFoundError
import okhttp3.ResponseBody
import rx.Observer
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

internal class SeriesContentServiceImpl(resumePositionController: ResumePositionController?,
                                        val contentRepository: MediaService) : SeriesContentService,
        CacheImpl(resumePositionController) {

    /**
     * Called only by SeasonsObserver's fallback; SeriesMediaObserver writes the fetched episodes
     * onto the passed Show.
     */
    private fun fetchSeries(series: Show,
                            callback: (Throwable?, Show?) -> Unit): Subscription =
            contentRepository.getSeasons(series)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(SeriesMediaObserver(series, callback))

    /**
     * No Subscription is returned, so the caller cannot cancel the download; ResponseBodyObserver
     * passes on the last body at completion.
     */
    override fun downloadContent(content: Show,
                                 callback: (Throwable?, ResponseBody?) -> Unit) {
        contentRepository.downloadSeries(content)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(ResponseBodyObserver(callback))
    }

    /**
     * The returned Subscription does not cover the separate fetchSeries subscription that
     * SeasonsObserver may start.
     */
    override fun loadSeasons(series: Show,
                             callback: (Throwable?, Show?) -> Unit): Subscription =
            contentRepository.getSeasonMap(series)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(SeasonsObserver(series, callback))

    /**
     * Synchronous delegation with no scheduler switch, so it runs on the caller's thread.
     */
    override fun resolveDeepLink(deepLinkItem: PlaybackRequest, items: List<ContentItem>?): PlaybackRequest =
            contentRepository.resolveDeepLink(deepLinkItem, items)

    override fun loadSeries(series: Show,
                            callback: (Throwable?, Show?) -> Unit) {
        contentRepository.getSeriesInfo(series)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(SeriesObserver(callback))
    }

    override fun loadHeaders(callback: (Throwable?, Map<String, String>?) -> Unit) {
        contentRepository.getHeaders()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(HeadersObserver(callback))
    }

    /**
     * Calls back once per emitted Show and does nothing at completion, so a stream that completes
     * empty never calls the callback.
     */
    class SeriesObserver(val callback: (Throwable?, Show?) -> Unit) : Observer<Show> {
        override fun onError(e: Throwable?) {
            e?.printStackTrace()
            callback.invoke(e, null)
        }

        override fun onCompleted() {}

        override fun onNext(series: Show) {
            callback.invoke(null, series)
        }

    }

    /**
     * Keeps only the latest map and reports it at completion, so a stream that completes empty
     * yields (null, null).
     */
    class HeadersObserver(val callback: (Throwable?, Map<String, String>?) -> Unit) : Observer<Map<String, String>> {

        var headers: Map<String, String>? = null

        override fun onNext(headers: Map<String, String>?) {
            this.headers = headers
        }

        override fun onError(e: Throwable?) {
            e?.printStackTrace()
            this.callback.invoke(e, null)
        }

        override fun onCompleted() {
            this.callback.invoke(null, headers)
        }

    }

    /**
     * Same keep-last pattern as HeadersObserver: an error is printed and reported with a null
     * body, otherwise the last body is passed at completion.
     */
    class ResponseBodyObserver(val callback: (Throwable?, ResponseBody?) -> Unit) : Observer<ResponseBody> {

        var body: ResponseBody? = null

        override fun onNext(body: ResponseBody?) {
            this.body = body
        }

        override fun onError(e: Throwable?) {
            e?.printStackTrace()
            this.callback.invoke(e, null)
        }

        override fun onCompleted() {
            this.callback.invoke(null, body)
        }

    }

    /**
     * Subscribes to the repository's toggleSeriesInMyList; SeriesFetchObserver reports the last
     * Show at completion.
     */
    override fun loadContent(content: Show,
                             callback: (Throwable?, Show?) -> Unit) {
        contentRepository.toggleSeriesInMyList(content)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(SeriesFetchObserver(callback))
    }

    /**
     * Mutates the passed series: each emitted list replaces series.media, so only the last one
     * counts.
     */
    class SeriesMediaObserver(val series: Show,
                              val callback: (Throwable?, Show?) -> Unit) : Observer<List<Episode>> {

        override fun onNext(media: List<Episode>) {
            series.media = media
        }

        /**
         * Success depends on series.hasFlatAssets(), not on whether onNext ran. On failure the
         * callback gets SeriesContentNotFoundError first, and then the analytics event is tracked
         * with the series title and id.
         */
        override fun onCompleted() {
            when {
                series.hasFlatAssets() -> callback.invoke(null, series)
                else -> {
                    callback.invoke(SeriesContentNotFoundError(series), null)
                    FliAnalytics.eventAdapter
                            .trackSeriesError(
                                    SeriesError.SERIES_SEASONS_NOT_AVAILABLE,
                                    series.title,
                                    series.id)
                }
            }
        }

        override fun onError(e: Throwable) {
            callback.invoke(e, null)
        }

    }

    /**
     * A keep-last observer that does not print errors; the Show passed on is null if the stream
     * completes empty.
     */
    class SeriesFetchObserver(val callback: (Throwable?, Show?) -> Unit) : Observer<Show> {

        var series: Show? = null

        override fun onNext(series: Show?) {
            this.series = series
        }

        override fun onError(e: Throwable?) {
            this.callback.invoke(e, null)
        }

        override fun onCompleted() {
            this.callback.invoke(null, series)
        }
    }

    /**
     * Subscribes to removeSeriesFromMyList; SeriesResultObserver reports the result only at
     * completion.
     */
    override fun refreshContent(content: Show,
                                callback: (Throwable?, Show?) -> Unit) {
        contentRepository.removeSeriesFromMyList(content)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(SeriesResultObserver(callback))
    }

    class SeriesResultObserver(val callback: (Throwable?, Show?) -> Unit) : Observer<Show> {

        var series: Show? = null

        override fun onNext(series: Show?) {
            this.series = series
        }

        override fun onError(e: Throwable?) {
            e?.printStackTrace()
            this.callback.invoke(e, null)
        }

        override fun onCompleted() {
            this.callback.invoke(null, series)
        }

    }

    /**
     * Declared inner because onCompleted calls the outer instance's private fetchSeries.
     */
    inner class SeasonsObserver(val series: Show,
                                val callback: (Throwable?, Show?) -> Unit) : Observer<Map<Int, Season>> {

        /**
         * Stores the map on the passed series so that hasSeasons() in onCompleted can see it; a
         * later map replaces an earlier one.
         */
        override fun onNext(seasons: Map<Int, Season>) {
            series.seasons = seasons
        }

        override fun onError(e: Throwable) {
            callback.invoke(e, null)
        }

        override fun onCompleted() {
            when {
                // When seasons exist, the callback gets neither an error nor a Show; the seasons
                // can be reached only through the series that was passed in.
                series.hasSeasons() -> callback.invoke(null, null)
                else -> {
                    // No seasons: fall back to loading the series' media list
                    fetchSeries(series) { throwable: Throwable?, data: Show? ->
                        when {
                            // On success, data is the same series object that SeriesMediaObserver
                            // filled with media.
                            throwable != null -> callback.invoke(throwable, null)
                            else -> callback.invoke(null, data)
                        }
                    }
                }
            }
        }

    }

    override fun loadEpisode(seasonNumber: Int,
                             series: Show,
                             callback: (Throwable?, Season?) -> Unit): Subscription {

        // Null when the show has no season with seasonNumber; the !! below then throws
        // NullPointerException synchronously, before any subscription is made.
        val currentSeason = series.getSeason(seasonNumber)

        return contentRepository.getSeasonEpisodes(currentSeason?.id ?: "", currentSeason!!)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(EpisodesObserver(currentSeason, callback))
    }

    /**
     * Ignores the emitted lists; the result depends only on season.hasEpisodes() at completion, so
     * the episodes must be on the season by then.
     */
    class EpisodesObserver(val season: Season,
                           val callback: (Throwable?, Season?) -> Unit) :
            Observer<List<Episode>> {
        override fun onNext(episodes: List<Episode>) {

        }

        override fun onError(e: Throwable) {
            callback.invoke(e, null)
        }

        override fun onCompleted() {
            when {
                season.hasEpisodes() -> callback.invoke(null, season)
                else -> callback.invoke(SeasonEpisodesNotFoundError(season), null)
            }
        }
    }

}
