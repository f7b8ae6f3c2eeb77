/*
 * Shows a "more content" list for one category, arranged by a configured row layout, and passes
 * user actions on the items to a presenter. The view inflates its own layout when built. The
 * presenter fills it by calling displayMoreContentRowItems, which picks a layout and then fills
 * the shared recycler with one of two adapters. In Split mode the cards are first grouped into one
 * category row per genre; the other modes show the cards directly. Clicks, focus changes and
 * download actions from the adapters come back through the ContentActionListener methods and are
 * forwarded to the presenter.
 */
package tv.floatleft.flicore.ui.springboard.movie.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.R
import app.config.getMediaItemTemplateConfig
import app.video.model.Card
import app.video.model.ContentItem2 as MediaItem
import app.video.model.Show
import app.video.model.ContentItem as VideoCategory
import app.ui.rows2.CategoryRowAdapter
import app.ui.actions.ContentActionListener
import app.movie.springboard.presenter.MoreContentListener
import app.series.springboard.SeriesSpringboardView
import app.logging.logPrint
import app.ads.util.escapeValues as sanitizeName
import tv.floatleft.flicore.ui.custom.adapters.HorizontalLinearLayoutManager
import tv.floatleft.flicore.ui.custom.adapters.VerticalLinearLayoutManager
import tv.floatleft.flicore.ui.custom.components.CustomRecyclerView

class MoreContentRowView @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RelativeLayout(ctx, attrs, defStyle), SeriesSpringboardView, ContentActionListener {
    /**
     * Every callback forwards through a safe call, so while this is null, clicks, focus changes
     * and download events are silently dropped.
     */
    override var presenter: MoreContentListener? = null

    /**
     * Set only by displayMoreContentRowItems; reading it before that first call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var moreContentLayout: CategoryRowAdapter.RowLayout

    init {
        inflate(ctx, R.layout.more_content_row, this)
    }

    override fun displayMoreContentRowItems(category: VideoCategory, contentList: List<Card>, layoutName: String?) {
        // Both sides are sanitized and compared ignoring case, so several spellings of a name can
        // match one constant; a name that matches nothing is logged and then throws
        // IllegalArgumentException.
        fun <T: Enum<T>> String.toEnum(vals: Array<T>): T {
            val ret = vals.find { it.name.sanitizeName().equals(this.sanitizeName(), true) }
            if (ret != null) return ret
            logPrint("value \"$this\" was not found in Enum \"${vals.javaClass.componentType.name}\". " +
                    "Allowed values: [${vals.joinToString(", ")}]", "ERROR", 6)
            throw IllegalArgumentException()
        }
        val jsonLayouts = getMediaItemTemplateConfig().moreContent.rowLayout
        // An explicit layoutName takes priority over the config entry keyed by the category's
        // sanitized type; a bad name throws instead of falling back.
        val layout = if (layoutName != null) {
            layoutName.toEnum(CategoryRowAdapter.RowLayout.values())
        } else {
            jsonLayouts[category.type?.sanitizeName()]
        }
        // If neither lookup gives a layout, "default" is tried and then "defaultMobile"; the !!
        // throws when the config has neither key.
        moreContentLayout = layout ?: jsonLayouts["default"] ?: jsonLayouts["defaultMobile"]!!

        var rowLayoutView = R.layout.more_content_row_item
        val categoryList = ArrayList<VideoCategory>()
        val heightList = ArrayList<Int>()
        val marginList = ArrayList<Int>()
        when(moreContentLayout) {
            // Grid is rejected outright, so a config that maps a type to Grid makes this method
            // throw.
            CategoryRowAdapter.RowLayout.Grid -> throw Exception("Grid orientation is not ready for Mobile variant")
            CategoryRowAdapter.RowLayout.Split -> {
                // Group the content by genre; items without a genre go to "Others"
                val genreMap = linkedMapOf<String, VideoCategory>()
                // Collects every card whose genre is null or empty; it becomes a row only if at
                // least one other card has a genre.
                val otherCat = VideoCategory(
                    title = "Others",
                    type = category.type ?: ""
                )
                // Example: genres [Drama, null, Comedy, Drama] give rows Drama(2) and Comedy(1),
                // in first-seen order because the map is linked, then Others(1).
                contentList.forEach { item ->
                    val key = item.genre ?: ""
                    if(item.genre.isNullOrEmpty()){
                        otherCat.content += item as MediaItem
                        return@forEach
                    }
                    if(!genreMap.containsKey(key)) {
                        // The first card seen in a genre supplies the id for that genre's row.
                        genreMap[key] = VideoCategory(
                            id = item.id,
                            title = key,
                            type = category.type ?: ""
                        )
                    }

                    genreMap[key]!!.content += (item as MediaItem)
                }

                findViewById<CustomRecyclerView>(R.id.more_content_row_list).run {
                    val layout = layoutParams as LinearLayout.LayoutParams
                    layout.setMargins(0,0,0,0)
                    layoutParams = layout
                }

                // If no card has a genre, the original category becomes the only row and the
                // Others group is discarded.
                if(genreMap.isEmpty()) {
                    categoryList.add(category)
                }else{
                    genreMap.forEach {
                        categoryList.add(it.value)
                    }
                    if(otherCat.content.isNotEmpty())categoryList.add(otherCat)
                }
                findViewById<CustomRecyclerView>(R.id.more_content_row_list).run {
                    layoutManager = VerticalLinearLayoutManager(context)
                    // Adds one height and one bottom margin per row, so both lists have the same
                    // length as categoryList.
                    categoryList.forEach {
                        heightList.add(resources.getDimension(R.dimen.row_height).toInt())
                        marginList.add(resources.getDimension(R.dimen.row_bottom_margin).toInt())
                    }
                }
            }
            CategoryRowAdapter.RowLayout.Horizontal -> {
                rowLayoutView = R.layout.more_content_row_item
                findViewById<CustomRecyclerView>(R.id.more_content_row_list).run {
                    layoutManager = HorizontalLinearLayoutManager(context)
                }
            }
            CategoryRowAdapter.RowLayout.Vertical -> {
                rowLayoutView = R.layout.more_content_col_item
                findViewById<CustomRecyclerView>(R.id.more_content_row_list).run {
                    layoutManager = VerticalLinearLayoutManager(context)
                }
            }
        }

        // Split feeds a list of category rows to CategoryRowAdapter; every other layout shows the
        // cards of one category through ContentRowAdapter.
        if (moreContentLayout == CategoryRowAdapter.RowLayout.Split) {
            findViewById<CustomRecyclerView>(R.id.more_content_row_list).run {
                adapter = CategoryRowAdapter(categoryList).apply {
                    heights = heightList
                    margins = marginList
                    delegate = this@MoreContentRowView
                }
            }
            findViewById<TextView>(R.id.more_content_title).run {
                visibility = View.GONE
            }
        } else {
            findViewById<CustomRecyclerView>(R.id.more_content_row_list).apply {
                adapter = CategoryRowAdapter.ContentRowAdapter(category, rowLayoutView, contentList, false, moreContentLayout).apply {
                    delegate = this@MoreContentRowView
                }
            }

            // The title is hidden only when there are no cards; showError is the only place here
            // that sets text on it and makes it visible.
            if (contentList.isEmpty()) {
                findViewById<TextView>(R.id.more_content_title).run {
                    visibility = View.GONE
                }
            }
        }
    }

    override fun showError(categoryName: String) {
        findViewById<TextView>(R.id.more_content_title).run {
            // The category name is formatted into the more_content_title string resource.
            text = context.getString(R.string.more_content_title, categoryName)
            visibility = View.VISIBLE
        }
    }

    /**
     * A cell click asks the presenter to select the item, while a thumbnail click asks it to play
     * the item.
     */
    override fun onMediaItemCellClicked(content: MediaItem, index: Int) {
        presenter?.onContentSelected(content)
    }

    /**
     * Hides the whole row view, not just its contents.
     */
    override fun showLoading() {
        this.visibility = View.GONE
    }

    override fun onMediaItemThumbnailClicked(content: MediaItem) {
        presenter?.onPlayContent(content)
    }

    override fun showContentDetails(content: MediaItem) {

    }

    /**
     * All three download events are passed on unchanged with the row view, so the presenter can
     * update that row.
     */
    override fun toggleMediaDownloadButton(content: MediaItem, viewItem: View, enabled: Boolean) {
        presenter?.toggleMediaDownloadButton(content, viewItem, enabled)
    }

    override fun startListenDownloadMedia(mediaItem: MediaItem, viewRow: View) {
        presenter?.onDownloadMedia(mediaItem, viewRow)
    }

    override fun showCancelDownloadDialog(mediaItem: MediaItem, viewRow: View) {
        presenter?.onCancelDownload(mediaItem, viewRow)
    }

    override fun showSeries(content: Show) {
    }

    /**
     * Series clicks go to onSpringboardRequested, and series focus goes to onFeedContentSelected.
     */
    override fun onSeriesCellClicked(series: Show) {
        presenter?.onSpringboardRequested(series)
    }

    override fun onMediaItemCellFocused(content: MediaItem, index: Int) {
        presenter?.onContentChanged(content)
    }

    override fun onSeriesCellFocused(series: Show, index: Int) {
        presenter?.onFeedContentSelected(series)
    }

}
