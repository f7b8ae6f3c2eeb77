package app.video.model

import java.util.Date

/**
 * Video card model
 */
open class Card(
    var watchTime: Long? = null,
    var index: Int = -1,
    var id: String = "",
    var title: String = "",
    var description: String = "",
    var formattedDetails: String = "",
    var cellThumbnail: String = "",
    var featuredCellThumbnail: String = "",
    var springboardPoster: String = "",
    var springboardBackground: String = "",
    var available: Boolean = false,
    var releaseDate: Date? = null,
    var contentCreator: String = "",
    var originScreen: String = "",
    var durationMs: Long? = null,
    var ageRating: Int? = 1,
    var live: Boolean = false,
    var badge: String? = "",
    var genre: String? = "",
    var type: String = "",
    var brandLogo: String? = null,
    var promoText: String? = null,
    var shortLabel: String? = "",
    var favorite: Boolean? = null,
    var playable: Boolean = false,
    var enabled: Boolean = false,
    var isFeatured: Boolean = false
)
