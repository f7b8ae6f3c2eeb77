/*
 * Extends Card with parent, child content, series and status fields, and converts items to and
 * from category table rows. The constructor maps its own parameter names onto Card's fields, and
 * copy hands those fields back by position to build a new instance. saveToDatabase writes the
 * current fields under the key from computeKey. fromCategory builds a fresh item from a Category
 * row. indexOfItem searches the content list by Card equality.
 */
package app.video.model

import android.content.Context
import app.ads.util.escapeValues
import app.category.db.Category
import app.jwt.md5
import app.net.storage.Database
import java.util.Date

/**
 * Parameters reach Card under other names: favorite becomes live, additionalDetails badge, brand
 * brandLogo, genre shortLabel.
 */
open class ContentItem(index: Int = -1, id: String = "", title: String = "", description: String = "", formattedDetails: String = "", favorite: Boolean? = null,
                  additionalDetails: String = "", brand: String = "", releaseDate: Date? = null, contentCreator: String = "", cellThumbnail: String = "",
                  featuredCellThumbnail: String = "", springboardPoster: String = "", springboardBackground: String = "",
                  available: Boolean = false, genre: String? = "", featured: Boolean = false, enabled: Boolean = true, type: String = "",
                  var parent: ContentItem? = null, var playable2: Boolean = false, var downloaded: Boolean = false, var watched: Boolean = false,
                  var locked: Boolean = false, var content: List<Card> = listOf(), var seriesId: String? = null, var seriesTitle: String? = null,
                  var favorite2: Boolean? = false, var nextItem: Card? = null, var userRating: Boolean? = null) :
        Card(index = index, id = id, title = title, description = description, formattedDetails = formattedDetails, cellThumbnail = cellThumbnail,
                    featuredCellThumbnail = featuredCellThumbnail, springboardPoster = springboardPoster, springboardBackground = springboardBackground,
                    available = available, releaseDate = releaseDate, contentCreator = contentCreator, brandLogo = brand, type = type, shortLabel = genre,
                    badge = additionalDetails, isFeatured = featured, live = favorite ?: false, enabled = enabled) {
    init {
        // Without an explicit rating, fall back to the playable flag
        if (userRating == null) {
            // The userRating parameter defaults to null, so ContentItem(playable2 = true) ends up
            // with userRating true.
            userRating = playable2
        }
    }

    // Rebuilds through the constructor so each renamed Card field goes back to its parameter: live
    // as favorite, badge as additionalDetails, brandLogo as brand with null becoming empty, and
    // shortLabel as genre.
    fun copy(): ContentItem {
        // The copy shares the same parent, content list and nextItem objects with this item.
        return ContentItem(index, id, title, description, formattedDetails, live, badge.toString(), brandLogo ?: "", releaseDate, contentCreator, cellThumbnail,
                           featuredCellThumbnail, springboardPoster, springboardBackground, available,
                           shortLabel, isFeatured, enabled, type, parent, playable2, downloaded, watched, locked, content, seriesId, seriesTitle,
                           favorite2, nextItem)
    }

    fun saveToDatabase(context: Context) {
        // The date is passed to insert as epoch milliseconds, or as null when there is no date.
        val releaseDateMillis = releaseDate?.time
        val queries = Database.openDatabase(context).categoryQueries

        // Arguments are positional, and the first is the computeKey() hash. badge, brandLogo and
        // shortLabel go through toString(), and a null favorite2 is written as false.
        queries.insert(computeKey(), index, id, title, description, formattedDetails, live, badge.toString(), brandLogo.toString(), releaseDateMillis, contentCreator, cellThumbnail,
                       featuredCellThumbnail, springboardPoster, springboardBackground, available, shortLabel.toString(), isFeatured, enabled, type, playable2,
                       downloaded, watched, locked, seriesId, seriesTitle, favorite2 ?: false)
    }

    // Builds a new item only from the Category row and never reads this item's fields. Columns map
    // to constructor parameters by position, and parent is always null.
    fun fromCategory(categoryDb: Category): ContentItem {
        // pubDate is read as milliseconds since the epoch, and a null column gives a null
        // releaseDate.
        val pubDate = if (categoryDb.pubDate != null) Date(categoryDb.pubDate!!.toLong()) else null

        return ContentItem(categoryDb.indexDb, categoryDb.id, categoryDb.title, categoryDb.description, categoryDb.formattedDetails,
                           categoryDb.savedInUserLibrary, categoryDb.additionalDetails, categoryDb.brand, pubDate,
                           categoryDb.contentCreator, categoryDb.cellThumbnail, categoryDb.featuredCellThumbnail,
                           categoryDb.springboardPoster, categoryDb.springboardBackground, categoryDb.isLocked, categoryDb.graphQuery,
                           categoryDb.isFavorite, categoryDb.isDownloadable, categoryDb.type, null, categoryDb.isFeatured, categoryDb.isLive, categoryDb.isSeries,
                           categoryDb.isCustom, seriesId = categoryDb.groupDb, seriesTitle = categoryDb.nextPage, favorite2 = categoryDb.hasNextPage)
    }

    // Matches by Card equality. A card that is absent yields -1 from indexOf, and null comes back
    // only if the lookup throws.
    fun indexOfItem(baseContent: Card): Int? {
        return try {
            content.indexOf(baseContent)
        }
        catch (e: Exception) {
            null
        }
    }

    // Concatenates id, title and brandLogo, with a null brandLogo adding the text "null", then
    // passes the result through escapeValues and md5.
    fun computeKey(): String {
        return (id + title + brandLogo).escapeValues().md5()
    }
}
