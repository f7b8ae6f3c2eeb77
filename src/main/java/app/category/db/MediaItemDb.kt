/*
 * Describes one media item as a flat, read-only record of 47 values and supplies a data class that
 * holds them. Code reads items through the MediaItemDb interface, while Impl is what gets built,
 * with every value passed once to its constructor and never changed after. Impl gets equality,
 * hashing and copy from all constructor properties, and prints itself as one labelled line per
 * value.
 */
package app.category.db

/**
 * Every member is a val with no setter, so changing an item means building a new Impl, for example
 * with copy.
 */
interface MediaItemDb {
    /**
     * Two identifiers exist, a Long dataBaseId and a String id, and nothing here ties one to the
     * other.
     */
    val dataBaseId: Long
    val slug: String
    /**
     * Nullable, so code reading it must handle an item with no category.
     */
    val categoryId: Long?
    val indexDb: Int
    val id: String
    val title: String
    val description: String
    val formattedDetails: String
    /**
     * A Long that may be null, so an item can lack this value entirely rather than carry a default
     * number.
     */
    val pubDate: Long?
    val contentCreator: String
    val cellThumbnail: String
    val featuredCellThumbnail: String
    val springboardPoster: String
    val springboardBackground: String
    val isLocked: Boolean
    val brand: String
    val tags: String?
    val additionalDetails: String
    /**
     * A nullable Boolean has three states, and null is not the same as false, so checks such as ==
     * true treat null like false.
     */
    val savedInUserLibrary: Boolean?
    val isDownloadable: Boolean
    val isCover: Boolean
    val socialInteraction: String?
    val thirdParty: String?
    val subtitle: String
    val videoInfo: String?
    val rating: String
    val yearReleased: Int
    val director: String
    val cast: String?
    val num: Int?
    val captionsUrl: String
    val isLive: Boolean
    val isLongForm: Boolean
    val program: String
    val isLoop: Boolean
    val isShuffle: Boolean
    val deepLinkId: String
    val isFavorite: Boolean
    val streamId: String
    val rootMediaFile: String?
    val formatMediaFile: String?
    val mediaFileSize: Long
    val downloadStatus: String
    val downloadedBytes: Long
    /**
     * An Int stored on its own beside downloadedBytes and mediaFileSize; nothing here computes it
     * from them, so the three can disagree.
     */
    val downloadPercent: Int
    val createdAt: String
    val updatedAt: String

    /**
     * Two Impl values are equal only when all 47 properties match, including createdAt and
     * updatedAt.
     */
    data class Impl(
        override val dataBaseId: Long,
        override val slug: String,
        override val categoryId: Long?,
        override val indexDb: Int,
        override val id: String,
        override val title: String,
        override val description: String,
        override val formattedDetails: String,
        override val pubDate: Long?,
        override val contentCreator: String,
        override val cellThumbnail: String,
        override val featuredCellThumbnail: String,
        override val springboardPoster: String,
        override val springboardBackground: String,
        override val isLocked: Boolean,
        override val brand: String,
        override val tags: String?,
        override val additionalDetails: String,
        override val savedInUserLibrary: Boolean?,
        override val isDownloadable: Boolean,
        override val isCover: Boolean,
        override val socialInteraction: String?,
        override val thirdParty: String?,
        override val subtitle: String,
        override val videoInfo: String?,
        override val rating: String,
        override val yearReleased: Int,
        override val director: String,
        override val cast: String?,
        override val num: Int?,
        override val captionsUrl: String,
        override val isLive: Boolean,
        override val isLongForm: Boolean,
        override val program: String,
        override val isLoop: Boolean,
        override val isShuffle: Boolean,
        override val deepLinkId: String,
        override val isFavorite: Boolean,
        override val streamId: String,
        override val rootMediaFile: String?,
        override val formatMediaFile: String?,
        override val mediaFileSize: Long,
        override val downloadStatus: String,
        override val downloadedBytes: Long,
        override val downloadPercent: Int,
        override val createdAt: String,
        override val updatedAt: String) : MediaItemDb {

        // Replaces the data class toString with a labelled dump that includes the full description
        // and prints null for missing values.
        override fun toString(): String {
            // trimMargin drops everything up to and including the leading | on each line, plus the
            // first and last blank lines. Some labels differ from property names, such as locked
            // for isLocked and category_id for categoryId, so a log search by property name misses
            // them.
            return """
                |MediaItemDb.Impl [
                |  dataBaseId: $dataBaseId
                |  slug: $slug
                |  category_id: $categoryId
                |  index_db: $indexDb
                |  id: $id
                |  title: $title
                |  description: $description
                |  formattedDetails: $formattedDetails
                |  pubDate: $pubDate
                |  contentCreator: $contentCreator
                |  cellThumbnail: $cellThumbnail
                |  featuredCellThumbnail: $featuredCellThumbnail
                |  springboardPoster: $springboardPoster
                |  springboardBackground: $springboardBackground
                |  locked: $isLocked
                |  brand: $brand
                |  tags: $tags
                |  additionalDetails: $additionalDetails
                |  savedInUserLibrary: $savedInUserLibrary
                |  isDownloadable: $isDownloadable
                |  isCover: $isCover
                |  socialInteraction: $socialInteraction
                |  thirdParty: $thirdParty
                |  subtitle: $subtitle
                |  videoInfo: $videoInfo
                |  rating: $rating
                |  yearReleased: $yearReleased
                |  director: $director
                |  cast: $cast
                |  num: $num
                |  captionsUrl: $captionsUrl
                |  live: $isLive
                |  isLongForm: $isLongForm
                |  program: $program
                |  loop: $isLoop
                |  shuffle: $isShuffle
                |  deepLinkId: $deepLinkId
                |  isFavorite: $isFavorite
                |  streamId: $streamId
                |  rootMediaFile: $rootMediaFile
                |  formatMediaFile: $formatMediaFile
                |  mediaFileSize: $mediaFileSize
                |  downloadStatus: $downloadStatus
                |  downloadedBytes: $downloadedBytes
                |  downloadPercent: $downloadPercent
                |  createdAt: $createdAt
                |  updatedAt: $updatedAt
                |]
            """.trimMargin()
        }

    }
}
