package app.video.model

import app.video.model.ContentItem2 as PlaybackDetails
import app.video.model.Show as Series

class ContentGroup(var id: String, var title: String, var seriesList: List<Series>, var mediaItemList: List<PlaybackDetails>) {
    var active = true
    var selected = false

    enum class ContentKind {
        CONTENT, SERIES
    }

    fun getTotalItemCount(): Int {
        return seriesList.size + mediaItemList.size
    }

    /**
     * Series come first, then media items: with 3 series, i = 5 gives mediaItemList[2].
     */
    fun getItemAt(i: Int): Any? {
        val item = if (i >= 0) {
            if (seriesList.isNotEmpty() && i < seriesList.size) {
                seriesList[i]
            }
            else if (mediaItemList.isNotEmpty() && i >= seriesList.size) {
                mediaItemList[i - seriesList.size]
            }
            else {
                null
            }
        }
        else {
            null
        }

        // Beyond the preview limit a "view all" entry takes the item's place
        return if (active && maxPreviewCount <= getTotalItemCount() && maxPreviewCount <= i) {
            // With 20 items and active set, every i from 15 to 19 gets a new ViewAllItem for this
            // group.
            ViewAllItem(ContentItem(id=id, title=title, index=0))
        }
        else {
            item
        }
    }

    companion object {
        const val maxPreviewCount = 15
    }
}

/**
 * A category's row cells through ContentGroup: its series, then its media items, up to
 * maxPreviewCount, and past that one "view all" cell for the whole category.
 */
fun ContentItem.previewCells(): List<Card> {
    val group = ContentGroup(id, title, content.filterIsInstance<Series>(), content.filterIsInstance<PlaybackDetails>())
    return (0 until minOf(group.getTotalItemCount(), ContentGroup.maxPreviewCount + 1)).mapNotNull { group.getItemAt(it) as? Card }
}
