package app.video.model

/**
 * The "view all" tile that stands in a row past its preview limit; it carries the row's category.
 */
class ViewAllItem(category: ContentItem) : ContentItem2(category = category)
