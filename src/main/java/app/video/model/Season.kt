package app.video.model

/**
 * Video season model for episodic content
 */
class Season(
    id: String = "",
    index: Int = -1,
    val seasonNumber: Int = 1,
    title: String = "Season $seasonNumber",
    var episodes: MutableList<Episode> = mutableListOf(),
    var deepLinkId: String = ""
) : Card(index = index, id = id, title = title) {

    /**
     * Check if season has episodes
     */
    fun hasEpisodes(): Boolean = episodes.isNotEmpty()
}
