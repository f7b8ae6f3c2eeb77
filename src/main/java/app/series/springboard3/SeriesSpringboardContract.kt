/*
 * Declares the calls a series springboard presenter handles: season and episode loading, selection
 * of episodes, movies or generic content, episode detail display, favorite refresh and toggle,
 * initial content loading and playback of the current episode.
 */
package app.series.springboard3

import app.video.model.Episode
import app.video.model.ContentItem2 as PlaybackDetails
import app.video.model.Season
import app.video.model.Video

interface SeriesSpringboardContract {
    fun onEpisodeSelected(content: Episode, index: Int)
    fun refreshFavoriteStatus()
    fun onSeasonSelected(season: Int)
    fun onSeasonsLoaded(seasons: List<Season>)
    fun onEpisodesLoaded(content: List<Episode>)
    fun loadInitialContent()
    fun onContentSelected(content: PlaybackDetails, index: Int)
    fun toggleFavorite()
    fun playCurrentEpisode()
    fun showEpisodeDetails(content: Episode, index: Int)
    fun onMovieSelected(content: Video, index: Int)
}
