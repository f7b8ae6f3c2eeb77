package app.video.model

/**
 * Pairs an optional season index with a required episode index.
 */
data class SeriesNextEpisode(val seasonIdx: Int?, val episodeIdx: Int)
