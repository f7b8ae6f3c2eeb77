/*
 * Pairs a category id with a series id and an optional favorite flag.
 */
package app.video.model

class CategorySeriesRef(val categoryId: String, val seriesId: String, val favorite: Boolean? = null)
