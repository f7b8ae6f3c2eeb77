/*
 * Describes one category record as a read-only set of properties, and supplies CategoryDbImpl, a
 * data class that holds every one of them as a constructor value. The same shape is what
 * CategoryQueries returns from its selects. Apart from dataBaseId, createdAt and updatedAt, it is
 * also what its insert takes. Callers that hold a Category see only these getters, so the
 * implementing class can change without touching them.
 */
package app.category.db

interface Category {
    /**
     * dataBaseId is a Long kept apart from the String id, and CategoryQueries can select or delete
     * by either key.
     */
    val dataBaseId: Long
    val slug: String
    val indexDb: Int
    val id: String
    val title: String
    val description: String
    val formattedDetails: String
    /**
     * savedInUserLibrary and pubDate are nullable, so null is a state of its own here, and
     * toString prints it as the word null.
     */
    val savedInUserLibrary: Boolean?
    val additionalDetails: String
    val brand: String
    val pubDate: Long?
    val contentCreator: String
    val cellThumbnail: String
    val featuredCellThumbnail: String
    val springboardPoster: String
    val springboardBackground: String
    val isLocked: Boolean
    val graphQuery: String
    val isFavorite: Boolean
    val isDownloadable: Boolean
    val type: String
    val isFeatured: Boolean
    val isLive: Boolean
    val isSeries: Boolean
    val isCustom: Boolean
    /**
     * groupDb and nextPage may be null while hasNextPage is a separate non-null flag, so the types
     * let the two disagree and each needs its own check.
     */
    val groupDb: String?
    val nextPage: String?
    val hasNextPage: Boolean
    /**
     * createdAt and updatedAt are Strings, unlike the Long pubDate, and insert takes neither, so a
     * caller cannot set them through it.
     */
    val createdAt: String
    val updatedAt: String


    /**
     * As a data class, its equals, hashCode and copy cover all thirty constructor properties, so
     * two records that differ only in updatedAt are not equal.
     */
    data class CategoryDbImpl(
            override val dataBaseId: Long,
            override val slug: String,
            override val indexDb: Int,
            override val id: String,
            override val title: String,
            override val description: String,
            override val formattedDetails: String,
            override val savedInUserLibrary: Boolean?,
            override val additionalDetails: String,
            override val brand: String,
            override val pubDate: Long?,
            override val contentCreator: String,
            override val cellThumbnail: String,
            override val featuredCellThumbnail: String,
            override val springboardPoster: String,
            override val springboardBackground: String,
            override val isLocked: Boolean,
            override val graphQuery: String,
            override val isFavorite: Boolean,
            override val isDownloadable: Boolean,
            override val type: String,
            override val isFeatured: Boolean,
            override val isLive: Boolean,
            override val isSeries: Boolean,
            override val isCustom: Boolean,
            override val groupDb: String?,
            override val nextPage: String?,
            override val hasNextPage: Boolean,
            override val createdAt: String,
            override val updatedAt: String
    ) : Category {
        /**
         * Every line begins with spaces and a bar, which trimMargin strips. It also drops the
         * blank first line left by the leading newline and the blank last line. A record with
         * dataBaseId 5 therefore prints as "CategoryDb.Impl [", then "  dataBaseId: 5", and so on
         * down to "]". The labels index_db, locked and group_db differ from the property names.
         */
        override fun toString(): String =
                ("\n    |CategoryDb.Impl [\n" +
                        "    |  dataBaseId: ${dataBaseId}\n" +
                        "    |  slug: ${slug}\n" +
                        "    |  index_db: ${indexDb}\n" +
                        "    |  id: ${id}\n" +
                        "    |  title: ${title}\n" +
                        "    |  description: ${description}\n" +
                        "    |  formattedDetails: ${formattedDetails}\n" +
                        "    |  savedInUserLibrary: ${savedInUserLibrary}\n" +
                        "    |  additionalDetails: ${additionalDetails}\n" +
                        "    |  brand: ${brand}\n" +
                        "    |  pubDate: ${pubDate}\n" +
                        "    |  contentCreator: ${contentCreator}\n" +
                        "    |  cellThumbnail: ${cellThumbnail}\n" +
                        "    |  featuredCellThumbnail: ${featuredCellThumbnail}\n" +
                        "    |  springboardPoster: ${springboardPoster}\n" +
                        "    |  springboardBackground: ${springboardBackground}\n" +
                        "    |  locked: ${isLocked}\n" +
                        "    |  graphQuery: ${graphQuery}\n" +
                        "    |  isFavorite: ${isFavorite}\n" +
                        "    |  isDownloadable: ${isDownloadable}\n" +
                        "    |  type: ${type}\n" +
                        "    |  isFeatured: ${isFeatured}\n" +
                        "    |  isLive: ${isLive}\n" +
                        "    |  isSeries: ${isSeries}\n" +
                        "    |  isCustom: ${isCustom}\n" +
                        "    |  group_db: ${groupDb}\n" +
                        "    |  nextPage: ${nextPage}\n" +
                        "    |  hasNextPage: ${hasNextPage}\n" +
                        "    |  createdAt: ${createdAt}\n" +
                        "    |  updatedAt: ${updatedAt}\n" +
                        "    |]\n" +
                        "    ").trimMargin()
    }
}
