/*
 * Builds a vertical list of category rows, and each row hosts its own horizontal RecyclerView of
 * cards. CategoryRowAdapter uses a category's playable2 flag to pick a featured or a content row
 * holder. RowViewHolder.bind then picks a nested adapter from the category flags, sizes the row
 * from heights and margins, and asks the delegate for more items as focus nears the end of the
 * row, with fetchStatus preventing repeat requests. ContentRowAdapter.CellHolder binds each card
 * by its runtime type, sending clicks to the ContentActionListener. For Shelf cards it runs a
 * Handler-driven now/next updater, which has to be cancelled on recycle and on rebind. The
 * delegate is copied into holders and cell holders only when they are created or bound, so it has
 * to be set before the first layout.
 */
package app.ui.rows2

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Handler
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import java.util.Date

import kotlin.math.roundToInt

import app.R
import app.base.AppResources
import app.ads.util.AdLayout
import app.ads.util.GlideWrapper
import app.ads.util.inflate
import app.ads.util.getResourceBoolean
import app.ads.util.loadThumbnail
import app.view.delegate.weakLazy
import app.common.DeviceInfo
import app.common.FeaturedLayout
import app.config.getLayoutConfig
import app.config.getDownloadsConfig
import app.config.getGridConfig
import app.offline.download.DisplayMode
import app.ui.actions.ContentActionListener
import q.a.b.r.j.description.ContentDescriptions
import q.a.b.r.j.description.ResumeHelper
import app.ui.progress.ProgressBar as ProgressBarTag
import app.base.EventBus
import app.video.model.IndexedContent
import app.video.model.ContentItem
import app.video.model.ContentItem2
import app.video.model.Card
import app.video.model.Episode
import app.video.model.Show
import app.video.model.Shelf
import app.video.model.ViewAllItem
import app.video.model.previewCells

import tv.floatleft.flicore.ui.custom.adapters.FeaturedLayoutManager
import tv.floatleft.flicore.ui.custom.adapters.HorizontalLinearLayoutManager
import tv.floatleft.flicore.ui.custom.adapters.LiveLayoutManager
import tv.floatleft.flicore.ui.custom.components.CustomRecyclerView
import tv.floatleft.flicore.ui.custom.views.IconLive

/**
 * Outer adapter with one item per category; each bound row builds a fresh nested adapter for its
 * cards.
 */
open class CategoryRowAdapter(
    categories: List<ContentItem>
) : RecyclerView.Adapter<CategoryRowAdapter.RowViewHolder>() {

    /**
     * Assigning a new list sends no change notification by itself; getItemCount and
     * onBindViewHolder read it directly on their next call.
     */
    var categories: List<ContentItem> = categories

    /**
     * Copied into every row holder in createContentHolder and createFeaturedHolder, so a value set
     * after a holder exists does not reach that holder.
     */
    var delegate by weakLazy<ContentActionListener>()

    /**
     * Per-row heights indexed by adapter position; any position past the end reuses the last
     * entry, e.g. heights [300, 200] gives rows 1 through 9 a height of 200. The list needs at
     * least one entry once a row is bound, because last() throws on an empty list.
     */
    var heights: List<Int> = listOf()
    /**
     * Bottom margins follow the same rule as heights: indexed by position, the last entry reused
     * past the end, and at least one entry required before any bind.
     */
    var margins: List<Int> = listOf()

    override fun getItemCount(): Int {
        return categories.size
    }


    /**
     * The enum ordinal is the integer RecyclerView passes back into onCreateViewHolder, which
     * compares it against Featured's ordinal to choose the holder.
     */
    override fun getItemViewType(position: Int): Int {
        val rowType = if (categories[position].playable2)
            RowViewType.Featured
        else
            RowViewType.Content
        return rowType.ordinal
    }

    override fun onBindViewHolder(holder: RowViewHolder, position: Int) {
        val category = categories[position]
        holder.bind(position, category)
    }

    var selectedId: Int? = null

    /**
     * Inflates a plain row and links its inner list to the outer list through verticalContainer;
     * that link is null when the parent is not a CustomRecyclerView.
     */
    private fun createContentHolder(parent: ViewGroup): RowViewHolder {
        val rowView =
            parent.inflate(R.layout.rowlist, false)

        // The inner list keeps a reference to the outer vertical list, so the two lists can
        // cooperate on focus and scrolling across rows.
        rowView.findViewById<CustomRecyclerView>(AppResources.ViewIds.rowContent).apply {
            verticalContainer = (parent as? CustomRecyclerView)
        }

        val holder = RowViewHolder(rowView)

        holder.delegate = delegate

        return holder
    }

    /**
     * Builds a featured row: same container link as content rows, plus page-by-page snapping
     * decided by device type and orientation.
     */
    private fun createFeaturedHolder(parent: ViewGroup): FeaturedRowHolder {
        val rowView = parent.inflate(R.layout.featured_row, false)

        rowView.findViewById<CustomRecyclerView>(AppResources.ViewIds.featuredRowContent).apply {
            verticalContainer = (parent as? CustomRecyclerView)
        }

        val context = parent.context

        // On a landscape tablet, the featured list is passed to PagerSnapHelper().attachToRecyclerView only when
        // snapFeaturedRowInLandscape() is on. On every other device and orientation it is always
        // passed.
        if(DeviceInfo.isTablet(context) && context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // A fresh PagerSnapHelper is made per holder, because one helper attaches to only one
            // RecyclerView.
            if(getLayoutConfig().landscapeEnabled)
                PagerSnapHelper().attachToRecyclerView(rowView.findViewById(R.id.featuredRowContent))
        } else {
            PagerSnapHelper().attachToRecyclerView(rowView.findViewById(R.id.featuredRowContent))
        }

        val holder = FeaturedRowHolder(rowView)
        holder.delegate = delegate
        return holder
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowViewHolder {
        // The subject and branch are swapped compared with a usual when: viewType is tested
        // against Featured's ordinal, and every other value, Content included, gets a content
        // holder.
        return when (RowViewType.Featured.ordinal) {
            viewType -> createFeaturedHolder(parent)
            else -> createContentHolder(parent)
        }
    }

    /**
     * Adds page-indicator dots and a fixed row height on top of the shared bind; the dot views are
     * what the position listener in RowViewHolder.bind later recolours.
     */
    inner class FeaturedRowHolder(view: View) : RowViewHolder(view) {

        override fun bind(position: Int, category: ContentItem) {
            super.bind(position, category)

            // category was just set by super.bind, so this only returns when that category's
            // content is null, skipping both the dots and the height change.
            val content = this.category?.content ?: return

            // Cleared on every bind so that a recycled holder does not keep the dots of the
            // category it showed before.
            itemView.findViewById<LinearLayout>(AppResources.ViewIds.focusDots).removeAllViews()
            // A single card gets no dots, because there is nothing to page between.
            if (content.size > 1) {

                val displayMetrics = itemView.resources.displayMetrics
                val mWidthPixels = displayMetrics.widthPixels
                val dotSize = itemView.resources.getDimensionPixelSize(AppResources.dimen.dot_radius) * 2

                // Dots are shown only when all of them fit across the screen. For example, a
                // dot_radius of 8 px gives 16 px dots: 30 cards need 480 px and show on a 1080 px
                // screen, while 80 cards need 1280 px and hide the row of dots.
                if (content.size * dotSize < mWidthPixels) {
                    itemView.findViewById<LinearLayout>(AppResources.ViewIds.focusDots).visibility = View.VISIBLE
                    // Exactly one dot is made per card, so a dot's index matches a card index; the
                    // listener in RowViewHolder.bind relies on this when it reads
                    // category.content[i].
                    content.forEachIndexed { pos, _ ->
                        val circle = itemView.findViewById<LinearLayout>(R.id.focusDots).inflate(R.layout.featured_dot, false)
                        if (pos == 0) circle.setBackgroundResource(AppResources.drawable.focused_dot)
                        itemView.findViewById<LinearLayout>(AppResources.ViewIds.focusDots).addView(circle)

                        // Each pass writes the same value: one dot radius plus the top and bottom
                        // container margins plus the featured item height, which leaves room for
                        // the dot strip under the cards.
                        var layoutParams = itemView.layoutParams
                        layoutParams.height =
                            (itemView.resources.getDimensionPixelSize(AppResources.dimen.dot_radius) +
                                    itemView.resources.getDimensionPixelSize(AppResources.dimen.dot_container_top_margin) +
                                    itemView.resources.getDimensionPixelSize(AppResources.dimen.dot_container_bottom_margin) + FeaturedLayout.getFeaturedItemHeight(itemView.context))
                        itemView.layoutParams = layoutParams
                    }
                } else {
                    itemView.findViewById<LinearLayout>(AppResources.ViewIds.focusDots).visibility = View.GONE
                }
            }

            // The inner featured list always gets exactly one featured item height, whether or not
            // dots are shown.
            val params = itemView.findViewById<CustomRecyclerView>(AppResources.ViewIds.featuredRowContent).layoutParams
            params.height = FeaturedLayout.getFeaturedItemHeight(itemView.context)
            itemView.findViewById<CustomRecyclerView>(AppResources.ViewIds.featuredRowContent).layoutParams = params
        }
    }

    /**
     * Shared row holder; bind also serves featured rows through FeaturedRowHolder, which calls it
     * first.
     */
    open inner class RowViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        var category: ContentItem? = null
        var contents: List<Card>? = null

        /**
         * Maps category index to true while a request for more items is in flight. Entries are
         * only ever set to false again, never removed, so a recycled holder keeps keys for
         * categories it showed earlier.
         */
        val fetchStatus: MutableMap<Int, Boolean> = LinkedHashMap()

        open fun bind(position: Int, category: ContentItem) {

            // Resetting on bind lets a row that comes back into view ask for more items again.
            fetchStatus[category.index] = false
            this.category = category
            contents = this.category?.content

            // Past the end of heights the last height is reused; for example, with two heights,
            // row 4 gets heights[1].
            val heightIndex = if (position >= heights.size) heights.last() else heights[position]
            val layoutParams = itemView.getLayoutParams()
            // getLayoutParams is typed ViewGroup.LayoutParams, so this copy keeps only width and
            // height, and every margin except the bottom one set below starts at zero.
            val params = LinearLayout.LayoutParams(layoutParams)
            params.height = heightIndex
            params.bottomMargin = if (position >= margins.size) margins.last() else margins[position]

            val adapter: ContentRowAdapter
            // Branches are checked in order, so playable2 wins over downloaded and downloaded wins
            // over locked; a category that is both downloaded and locked gets the live layout.
            when {
                category.playable2 -> {
                    itemView.findViewById<CustomRecyclerView>(AppResources.ViewIds.featuredRowContent).layoutManager = FeaturedLayoutManager(itemView.context)
                    itemView.findViewById<TextView>(AppResources.ViewIds.featuredRowLabel).visibility = View.GONE
                    // The featured branch uses the featuredRowContent list, while the other three
                    // use rowContent. It is handed the full category.content, whereas the default
                    // branch gets only previewCells().
                    adapter = FeaturedRowAdapter(category, category.content).also {
                        itemView.findViewById<CustomRecyclerView>(AppResources.ViewIds.featuredRowContent).adapter = it
                    }

                    val context = itemView.context
                    // Auto-scrolling of the featured list stays on only for TV devices.
                    if (!DeviceInfo.isTv(context))
                        itemView.findViewById<CustomRecyclerView>(AppResources.ViewIds.featuredRowContent).autoScrollEnabled = false

                    // Keeps the highlighted dot in step with the focused card, and on every
                    // position change preloads each card's featured thumbnail through Glide.
                    itemView.findViewById<CustomRecyclerView>(AppResources.ViewIds.featuredRowContent).positionChangeListener = object : CustomRecyclerView.PositionChangeListener {
                        override fun onPositionChanged(position: Int) {

                            // Falls back to 1 when no dots exist, so the modulo below never
                            // divides by zero.
                            val totalCount =
                                if (itemView.findViewById<LinearLayout>(AppResources.ViewIds.focusDots).childCount == 0)
                                    1
                                else
                                    itemView.findViewById<LinearLayout>(AppResources.ViewIds.focusDots).childCount

                            // Looping adapters report very large positions; with 3 dots, position
                            // 2500 gives 2500 % 3 = 1, the second dot.
                            val currPostion = position % totalCount

                            for (i in 0 until itemView.findViewById<LinearLayout>(AppResources.ViewIds.focusDots).childCount) {
                                val dot = itemView.findViewById<LinearLayout>(AppResources.ViewIds.focusDots).getChildAt(i)

                                // Glide refuses to start a load for a destroyed Activity, so each
                                // dot is skipped once the screen is gone.
                                if (itemView.context is Activity && (itemView.context as Activity).isDestroyed)
                                    continue

                                GlideWrapper.withContext(itemView.context)
                                    .load(category.content[i].featuredCellThumbnail)
                                    .preload()

                                if (i == currPostion)
                                    dot?.setBackgroundResource(AppResources.drawable.focused_dot)
                                else
                                    dot?.setBackgroundResource(AppResources.drawable.default_dot)
                            }
                        }
                    }

                    // The title is set even though the label was hidden above, so the text is
                    // ready if the label is shown later.
                    itemView.findViewById<TextView>(AppResources.ViewIds.featuredRowLabel).text = category.title
                }

                // Downloaded categories use the live layout manager and LiveRowAdapter, with the
                // label hidden.
                category.downloaded -> {
                    itemView.findViewById<CustomRecyclerView>(AppResources.ViewIds.rowContent).layoutManager = LiveLayoutManager(itemView.context)
                    itemView.findViewById<TextView>(AppResources.ViewIds.rowLabel).visibility = View.GONE
                    adapter = LiveRowAdapter(category, category.content).also {
                        itemView.findViewById<CustomRecyclerView>(AppResources.ViewIds.rowContent).adapter = it
                    }

                    itemView.findViewById<TextView>(AppResources.ViewIds.rowLabel).text = category.title
                }

                // Locked categories use the custom_row_item cell layout and show every card in
                // content.
                category.locked -> {
                    itemView.findViewById<CustomRecyclerView>(AppResources.ViewIds.rowContent).layoutManager = HorizontalLinearLayoutManager(itemView.context)
                    itemView.findViewById<TextView>(AppResources.ViewIds.rowLabel).visibility = View.VISIBLE
                    adapter = ContentRowAdapter(category, AppResources.Layout.custom_row_item, category.content).also {
                        itemView.findViewById<CustomRecyclerView>(AppResources.ViewIds.rowContent).adapter = it
                    }

                    itemView.findViewById<TextView>(AppResources.ViewIds.rowLabel).text = category.title
                }

                else -> {
                    // The default row shows only previewCells() of the category through the
                    // standard row_item layout.
                    itemView.findViewById<CustomRecyclerView>(AppResources.ViewIds.rowContent).layoutManager = HorizontalLinearLayoutManager(itemView.context)
                    itemView.findViewById<TextView>(AppResources.ViewIds.rowLabel).visibility = View.VISIBLE
                    adapter = ContentRowAdapter(category, AppResources.Layout.row_item, category.previewCells()).also {
                        itemView.findViewById<CustomRecyclerView>(AppResources.ViewIds.rowContent).adapter = it
                    }

                    itemView.findViewById<TextView>(AppResources.ViewIds.rowLabel).text = category.title
                }
            }

            // Any insertion into this row's adapter marks the request as answered, so the next
            // near-end scroll can ask again. For featured rows the lookup is by rowContent, so the
            // safe calls skip it when that list is absent.
            itemView.findViewById<CustomRecyclerView>(AppResources.ViewIds.rowContent)?.adapter?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {

                override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                    super.onItemRangeInserted(positionStart, itemCount)
                    fetchStatus[category.index] = false
                }
            })

            // Asks for more items once the focused position comes within ten of the end, and only
            // when favorite2 is true. For example, with 25 items, focus at 15 gives 25, which is
            // not above 25, so nothing happens; focus at 16 gives 26, which calls
            // onNearLastAvailableItem(index, 26) once.
            itemView.findViewById<CustomRecyclerView>(AppResources.ViewIds.rowContent)?.positionChangeListener = object : CustomRecyclerView.PositionChangeListener {
                override fun onPositionChanged(position: Int) {
                    // A null or false favorite2 never triggers a request.
                    if(position + 10 > category.content.size) {
                        category.favorite2?.let {
                            if ((it) && fetchStatus[category.index] == false) {
                                fetchStatus[category.index] = true
                                delegate?.onNearLastAvailableItem(category.index, position + 10)
                            }
                        }
                    }
                }
            }

            // Applied after the branches so that the height and bottom margin computed above take
            // effect in a single layout change.
            itemView.layoutParams = params

            // Set before the nested list runs its first layout, so the cells it creates afterwards
            // copy this listener in onCreateViewHolder.
            adapter.delegate = delegate
        }

        var delegate by weakLazy<ContentActionListener>()
    }

    /**
     * Cards in this row load featured-size thumbnails; on non-tablets the row can loop endlessly
     * and start centred.
     */
    class FeaturedRowAdapter (
        category: ContentItem?,
        contentList: List<Card>
    ) : ContentRowAdapter(category, AppResources.Layout.featured_row_item, contentList, isFeatured = true){


        /**
         * autoScroll is assigned before isLooping is read, because isLooping depends on it:
         * tablets auto-scroll and so never loop.
         */
        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            val context = recyclerView.context
            autoScroll = DeviceInfo.isTablet(context)

            // A looping row skips the base attach, so it gets no SpacingDecoration and no
            // leftScrollAnchor.
            if (!isLooping)
                super.onAttachedToRecyclerView(recyclerView)

            // Runs once, after the first global layout, when the list has a layout manager to
            // scroll. A looping row jumps to the centre offset, any other row to position 0, and
            // then the listener removes itself.
            recyclerView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    val offset = if (isLooping) computeCenterOffset() else 0
                    recyclerView.layoutManager?.scrollToPosition(offset)
                    recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            })
        }


        // a position far into the looped list that maps to the first item
        private fun computeCenterOffset(): Int {
            // For example, 3 cards give 2500 - 1 = 2499, and 2499 % 3 = 0; 4 cards give 2500, and
            // 2500 % 4 = 0. Both land on the first card.
            return 2500 - 2500 % contents.size
        }
    }

    /**
     * Shares all of ContentRowAdapter's behaviour, but with the live cell layout and isFeatured
     * set, so bindThumbnail asks for the featured thumbnail size.
     */
    class LiveRowAdapter (
        category: ContentItem?,
        contentList: List<Card>
    ) : ContentRowAdapter(category, AppResources.Layout.live_row_item, contentList, isFeatured = true)

    /**
     * Adapter for one horizontal row of cards. The layout resource, featured flag and row layout
     * fixed at construction decide the cell look and the left offset.
     */
    open class ContentRowAdapter(
        val category: ContentItem?,
        val layoutRes: Int = AppResources.Layout.row_item,
        contentList: List<Card> = listOf(),
        val isFeatured: Boolean = false,
        private val rowLayout: RowLayout = RowLayout.Horizontal
    ) : RecyclerView.Adapter<ContentRowAdapter.CellHolder>() {

        // data holder for MediaItems

        var contents: List<Card> = contentList

        /**
         * Set to true on tablets whenever the adapter attaches to a list; while true it disables
         * looping.
         */
        var autoScroll = false

        /**
         * Looping needs autoScroll off, at least 2 cards in category.content and userRating true;
         * a null category never loops. The count comes from category.content, while binding
         * indexes contents.
         */
        open val isLooping: Boolean
            get() = !autoScroll &&
                    (category?.content?.size ?: 0) >= 2 &&
                    category?.userRating ?: false

        /**
         * Int.MAX_VALUE makes the row effectively endless; onBindViewHolder wraps each position
         * back into contents.
         */
        override fun getItemCount(): Int {
            return if (isLooping) Int.MAX_VALUE else contents.size
        }

        /**
         * Cancels any pending now/next refresh, so a recycled cell stops updating views for its
         * earlier Shelf.
         */
        override fun onViewRecycled(holder: ContentRowAdapter.CellHolder) {
            super.onViewRecycled(holder)
            holder.nowNextUpdater?.let { holder.nowNextHandler.removeCallbacks(it) }
        }

        override fun onBindViewHolder(holder: ContentRowAdapter.CellHolder, pos: Int) {
            // With 4 cards, adapter position 2501 binds contents[1]; a non-looping row uses the
            // position as is.
            val position = if (isLooping) pos % contents.size else pos
            holder.bind(contents[position], category)
        }

        var delegate by weakLazy<ContentActionListener>()

        /**
         * Inflates one cell, copies the current delegate into its listener and sizes the subtitle
         * to a fraction of the screen width.
         */
        override fun onCreateViewHolder(parent: ViewGroup,
                                        viewType: Int
        ): CellHolder {

            val cellView = parent.inflate(layoutRes, false)

            val holder = CellHolder(cellView).apply {
                listener = delegate
            }

            // subtitle width as a fraction of the screen width
            val value = TypedValue()
            // Reads the dimen as a raw float; for example, 0.4 on a 1080 px wide screen gives a
            // 432 px subtitle. Layouts without a subtitle leave params null, so nothing changes.
            cellView.context.resources.getValue(AppResources.dimen.row_subtitle_widthPixels, value, true)
            var params = cellView.findViewById<TextView>(AppResources.ViewIds.subtitle)?.layoutParams
            val widthPbIndicator = value.float * cellView.context.resources.displayMetrics.widthPixels
            params?.width = (widthPbIndicator).roundToInt()
            cellView.findViewById<TextView>(AppResources.ViewIds.subtitle)?.layoutParams = params

            return holder
        }

        /**
         * Works out the row's left inset, applies it to the first card through SpacingDecoration
         * and also passes it to CustomRecyclerView as the scroll anchor.
         */
        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            super.onAttachedToRecyclerView(recyclerView)

            val context = recyclerView.context
            autoScroll = DeviceInfo.isTablet(context)

            // Vertical rows get no inset, rows of a playable2 category get the featured offset and
            // all others get the row offset; the trailing ?: 0 covers missing resources for the
            // whole expression.
            val left = if (rowLayout == RowLayout.Vertical) {
                0
            } else if (category != null && category.playable2) {
                recyclerView.resources?.getDimensionPixelOffset(
                    AppResources.dimen.featured_row_left_offset
                )
            } else {
                recyclerView.resources?.getDimensionPixelOffset(AppResources.dimen.row_left_offset)
            } ?: 0

            // Only the first attach adds a decoration, so reattaching to the same list does not
            // stack insets.
            if (recyclerView.itemDecorationCount == 0) {
                recyclerView.addItemDecoration(SpacingDecoration(left))
            }

            (recyclerView as? CustomRecyclerView)?.leftScrollAnchor = left
        }

        /**
         * Centres the first item. For example, a 1080 px parent and a 600 px item give (1080 -
         * 600) / 2 = 240 px on the left. It uses the declared layout width, not the measured one,
         * and a negative result is clamped to 0.
         */
        open class EdgeOffsetDecoration : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)

                if (parent.getChildAdapterPosition(view) == 0) {
                    val leftOffset = (parent.width - view.layoutParams.width) / 2
                    outRect.set(leftOffset.coerceAtLeast(0), 0, 0, 0)
                }
            }
        }

        /**
         * Only adapter position 0 gets the left spacing; every other item keeps the zero offsets
         * set by super.
         */
        class SpacingDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)

                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.set(spacing, 0, 0, 0)
                }
            }
        }

        /**
         * Holds one card cell. Each bind resets shared views first, then fills them by card type,
         * because one holder can be reused for any type.
         */
        open inner class CellHolder(
            view: View
        ) : RecyclerView.ViewHolder(view) {

            /**
             * True means the next click opens the description container; each click flips the
             * value and swaps the caret icon.
             */
            private var isExpanded = true
            var listener by weakLazy<ContentActionListener>()
            /**
             * The no-argument Handler binds to the Looper of the thread that creates the holder,
             * so updater runs post back to that thread.
             */
            val nowNextHandler = Handler()
            /**
             * The one pending now/next runnable, kept so that recycle and rebind can remove it.
             */
            var nowNextUpdater: Runnable? = null

            open fun bind(
                content: Card,
                category: ContentItem?
            ) {

                // Clears visibility left over from a previous card, then cancels any updater still
                // scheduled for an earlier Shelf.
                resetViews(itemView)
                nowNextUpdater?.let { nowNextHandler.removeCallbacks(it) }
                nowNextUpdater = null

                // The MENU key on a media cell posts the item for the screen's favourites prompt.
                itemView.setOnKeyListener { _, keyCode, event ->
                    val isMenu = content is ContentItem2 && keyCode == KeyEvent.KEYCODE_MENU
                    // The post happens only on key up, but both down and up return isMenu, so the
                    // MENU key is consumed on a media cell and nothing else handles it.
                    if (isMenu && event.action == KeyEvent.ACTION_UP) EventBus.post(IndexedContent(content as ContentItem2, keyCode))
                    isMenu
                }

                // The first matching branch wins, so ContentItem2 is tested before the more
                // general ContentItem. A card matching none of the types keeps only the reset
                // state, with no click listener set.
                when (content) {
                    is Show -> {
                        itemView.contentDescription = itemView.context.resources.getString(
                            AppResources.StringIds.series_accessibility
                        ) + " " + content.title
                        bindSeries(itemView, content)
                    }
                    is ViewAllItem -> {
                        itemView.contentDescription = itemView.context.resources.getString(
                            AppResources.StringIds.view_all_accessibility
                        ) + " " + content.title
                        bindViewAll(itemView, content)
                    }
                    is Shelf -> {
                        itemView.contentDescription = itemView.context.resources.getString(
                            AppResources.StringIds.live_item_accessibility
                        ) + " " + content.title
                        bindLive(itemView, content)
                    }
                    is ContentItem2 -> {
                        itemView.contentDescription = itemView.context.resources.getString(
                            AppResources.StringIds.media_item_accessibility
                        ) + " " + content.title

                        bindMedia(itemView, content, category)
                    }
                    is ContentItem -> {
                        itemView.contentDescription = itemView.context.resources.getString(
                            AppResources.StringIds.series_accessibility
                        ) + " " + content.title
                        bindCategory(itemView, content)
                    }
                }
            }

            /**
             * Binds a category card. Title and gradient follow the featured or series flags, and a
             * click is reported as a category click.
             */
            private fun bindCategory(
                view: View,
                b: ContentItem
            ) {
                bindThumbnail(view, b)
                view.findViewById<TextView>(AppResources.ViewIds.title).text = b.title

                // The integer resource is used directly as a View visibility constant, which lets
                // resources choose VISIBLE, INVISIBLE or GONE per build.
                if(b.playable2) {
                    view.findViewById<View>(AppResources.ViewIds.thumbnailGradient)?.visibility =
                        view.resources.getInteger(AppResources.integers.featured_row_item_gradient_visibility)
                } else {
                    if (view.resources.getBoolean(AppResources.bools.persistent_series_title)) {
                        view.findViewById<TextView>(AppResources.ViewIds.title).visibility =
                            View.VISIBLE
                        view.findViewById<View>(AppResources.ViewIds.thumbnailGradient)?.visibility =
                            view.resources.getInteger(AppResources.integers.series_row_item_gradient_visibility)
                    } else {
                        view.findViewById<TextView>(AppResources.ViewIds.title).visibility =
                            View.INVISIBLE
                        view.findViewById<View>(AppResources.ViewIds.thumbnailGradient)?.visibility =
                            View.INVISIBLE
                    }
                    if (view.resources.getBoolean(AppResources.bools.persistent_series_subtitle))
                        view.findViewById<TextView>(AppResources.ViewIds.subtitle)?.visibility =
                            View.VISIBLE
                    else
                        view.findViewById<TextView>(AppResources.ViewIds.subtitle)?.visibility =
                            View.GONE
                }

                if (b.available) {
                    view.findViewById<RelativeLayout>(AppResources.ViewIds.lock).visibility =
                        View.VISIBLE
                } else {
                    view.findViewById<RelativeLayout>(AppResources.ViewIds.lock).visibility =
                        View.INVISIBLE
                }

                // The click is routed through the weak listener, so nothing happens once that
                // listener is gone.
                view.setOnClickListener {
                    listener?.onCategoryCellClicked(b)
                }
            }

            /**
             * Binds a media card. The parts that apply depend on the row type and on the cell
             * layout's tag: featured rows, the "more_vertical" expanded layout with description
             * and downloads, or a plain clickable cell.
             */
            private fun bindMedia(
                view: View,
                b: ContentItem2,
                category: ContentItem?
            ) {
                bindThumbnail(view, b)
                view.findViewById<TextView>(AppResources.ViewIds.title).text = b.title
                view.findViewById<TextView>(AppResources.ViewIds.subtitle)?.text = b.subtitle

                // A blank supplementaryText only clears the text; the field is shown only when
                // there is text to display.
                if(!b.supplementaryText.isBlank()){
                    view.findViewById<TextView>(AppResources.ViewIds.supplementaryText).text = b.supplementaryText
                    view.findViewById<TextView>(AppResources.ViewIds.supplementaryText).visibility = View.VISIBLE
                } else {
                    view.findViewById<TextView>(AppResources.ViewIds.supplementaryText)?.text = ""
                }

                // Cards in a featured row use the featured gradient and subtitle flags, plus an
                // optional badge card in layouts that include status_cardview.
                if(category != null && category.playable2) {
                    view.findViewById<View>(AppResources.ViewIds.thumbnailGradient)?.visibility =
                        view.resources.getInteger(AppResources.integers.featured_row_item_gradient_visibility)

                    if (view.resources.getBoolean(AppResources.bools.persistent_featured_subtitle))
                        view.findViewById<TextView>(AppResources.ViewIds.subtitle)?.visibility = View.VISIBLE
                    else
                        view.findViewById<TextView>(AppResources.ViewIds.subtitle)?.visibility = View.GONE

                    // Only some cell layouts contain the status card, so the badge is bound only
                    // when the view exists.
                    if (view.findViewById<CardView>(AppResources.ViewIds.status_cardview) != null) {
                        if (b.badge != null) {
                            view.findViewById<CardView>(AppResources.ViewIds.status_cardview).visibility =
                                View.VISIBLE
                            view.findViewById<TextView>(AppResources.ViewIds.status_cardview_text).text =
                                b.badge
                        } else {
                            view.findViewById<CardView>(AppResources.ViewIds.status_cardview).visibility =
                                View.GONE
                        }
                    }
                } else {
                    // The boolean is found by name, built from the title's tag: tag "more_content"
                    // gives "persistent_more_content_title", and no tag gives "persistent_title".
                    val persistentRes =
                        view.findViewById<TextView>(AppResources.ViewIds.title).tag
                            ?.let { "persistent_" + it + "_title" } ?: "persistent_title"

                    val isPersistentTextRes =
                        persistentRes.getResourceBoolean(view.context)


                    // On TV, titles tagged more_content start in the unfocused text colour.
                    if (DeviceInfo.isTv(view.context) && view.findViewById<TextView>(AppResources.ViewIds.title).tag == "more_content") {
                        view.findViewById<TextView>(AppResources.ViewIds.title)?.setTextColor(
                            ContextCompat.getColor(
                                view.context,
                                AppResources.ColorIds.text_row_item_title_unfocus
                            )
                        )
                    }

                    if (isPersistentTextRes) {
                        view.findViewById<TextView>(AppResources.ViewIds.title).visibility =
                            View.VISIBLE
                        view.findViewById<View>(AppResources.ViewIds.thumbnailGradient)?.visibility =
                            view.resources.getInteger(AppResources.integers.media_row_item_gradient_visibility)
                    } else {
                        view.findViewById<TextView>(AppResources.ViewIds.title).visibility =
                            View.INVISIBLE
                        view.findViewById<View>(AppResources.ViewIds.thumbnailGradient)?.visibility =
                            View.INVISIBLE
                    }
                    if (view.resources.getBoolean(AppResources.bools.persistent_subtitle))
                        view.findViewById<TextView>(AppResources.ViewIds.subtitle)?.visibility =
                            View.VISIBLE
                    else
                        view.findViewById<TextView>(AppResources.ViewIds.subtitle)?.visibility =
                            View.GONE

                    // The badge header and the shortLabel footer are filled only in layouts that
                    // have both views; each is shown only when its flag is on and its text is not
                    // blank.
                    if (
                        view.findViewById<TextView>(AppResources.ViewIds.title_header_text) != null &&
                        view.findViewById<TextView>(AppResources.ViewIds.additional_details_footer_text) != null) {

                        if(view.resources.getBoolean(AppResources.bools.persistent_title_header) &&
                            !b.badge.isNullOrBlank()){
                            view.findViewById<TextView>(AppResources.ViewIds.title_header_text).visibility = View.VISIBLE
                            view.findViewById<TextView>(AppResources.ViewIds.title_header_text).text = b.badge
                        } else {
                            view.findViewById<TextView>(AppResources.ViewIds.title_header_text).visibility = View.GONE
                            view.findViewById<TextView>(AppResources.ViewIds.title_header_text).text = ""
                        }

                        if(view.resources.getBoolean(AppResources.bools.persistent_additional_details_footer) &&
                            !b.shortLabel.isNullOrBlank()){
                            view.findViewById<TextView>(AppResources.ViewIds.additional_details_footer_text).visibility = View.VISIBLE
                            view.findViewById<TextView>(AppResources.ViewIds.additional_details_footer_text).text = b.shortLabel
                        } else {
                            view.findViewById<TextView>(AppResources.ViewIds.additional_details_footer_text).visibility = View.GONE
                            view.findViewById<TextView>(AppResources.ViewIds.additional_details_footer_text).text = ""
                        }
                    }
                }

                // Comes after the gradient decisions above, so an episode number always forces the
                // gradient visible.
                if(b is Episode && !b.episodeNumber3.isBlank()) {
                    val episodeString = "Episode ".plus(b.episodeNumber3)
                    view.findViewById<TextView>(AppResources.ViewIds.episodeNumber).text = episodeString
                    view.findViewById<TextView>(AppResources.ViewIds.episodeNumber).visibility = View.VISIBLE
                    view.findViewById<View>(AppResources.ViewIds.thumbnailGradient)?.visibility = View.VISIBLE
                }

                // Sets the lock overlay from the card's locked flag; resetViews has already hidden
                // it.
                if (b.locked) {
                    view.findViewById<RelativeLayout>(AppResources.ViewIds.lock).visibility =
                        View.VISIBLE
                } else {
                    view.findViewById<RelativeLayout>(AppResources.ViewIds.lock).visibility =
                        View.INVISIBLE
                }

                // The favorite view is shown for live cards and removed from layout for all
                // others.
                if (b.live) {
                    view.findViewById<RelativeLayout>(AppResources.ViewIds.favorite).visibility =
                        View.VISIBLE
                } else {
                    view.findViewById<RelativeLayout>(AppResources.ViewIds.favorite).visibility =
                        View.GONE
                }

                // Only cells inflated from a layout whose root tag is "more_vertical" get the
                // description, expand button, thumbnail tap and download controls.
                if (view.tag == "more_vertical") {

                    view.findViewById<TextView>(AppResources.ViewIds.more_row_details_txt).text =
                        ContentDescriptions.buildDescription(b)

                    // The same condition gates the expand button here and the click toggle below,
                    // so the button never appears without a working toggle.
                    if (b.description.isNotEmpty() || getDownloadsConfig().isEnabled) {
                        view.findViewById<ImageView>(AppResources.ViewIds.expand_btn).visibility =
                            View.VISIBLE
                    } else {
                        view.findViewById<ImageView>(AppResources.ViewIds.expand_btn).visibility =
                            View.GONE
                    }

                    if (b.description.isNotEmpty()) {
                        view.findViewById<TextView>(AppResources.ViewIds.description_txt).text =
                            b.description
                        view.findViewById<TextView>(AppResources.ViewIds.description_txt).visibility =
                            View.VISIBLE
                    } else {
                        view.findViewById<TextView>(AppResources.ViewIds.description_txt).visibility =
                            View.GONE
                    }

                    // The whole cell toggles the description container; nothing happens when the
                    // description is empty and downloads are disabled.
                    view.setOnClickListener {
                        if (b.description.isNotEmpty() || getDownloadsConfig().isEnabled) {
                            if (this.isExpanded) {
                                view.findViewById<LinearLayout>(AppResources.ViewIds.description_container).visibility =
                                    View.VISIBLE
                                this.isExpanded = false
                                showLessIcon()
                            } else {
                                view.findViewById<LinearLayout>(AppResources.ViewIds.description_container).visibility =
                                    View.GONE
                                this.isExpanded = true
                                showMoreIcon()
                            }
                        }
                    }

                    // The thumbnail is tappable for non-live items and for live items that are
                    // playable; any other live item has its listener cleared.
                    if (!b.videoInfo.isLive || (b.videoInfo.isLive && b.playable)) {
                        view.findViewById<FrameLayout>(AppResources.ViewIds.thumbnail_container)
                            .setOnClickListener {
                                listener?.onMediaItemThumbnailClicked(b)
                            }
                    } else {
                        view.findViewById<FrameLayout>(AppResources.ViewIds.thumbnail_container)
                            .setOnClickListener(null)
                    }

                    // In this layout the resume bar width is measured against its container; the
                    // plain cell below measures against the whole cell.
                    view.findViewById<View>(AppResources.ViewIds.progressBar)?.layoutParams?.width =
                        ResumeHelper.progressBarWidth(
                            view.findViewById<RelativeLayout>(AppResources.ViewIds.progressBarContainer),
                            b
                        )

                    // Tags the bar with the card id, its duration and the cell's declared width.
                    view.findViewById<View>(AppResources.ViewIds.progressBar)?.tag =
                        ProgressBarTag(
                            b.id,
                            b.videoInfo.duration,
                            view.layoutParams.width
                        )

                    // Download controls appear only when downloads are enabled and the item is not
                    // live. The stored record decides the state: none means not downloaded, below
                    // 100 percent means downloading, and 100 or more means downloaded, with a
                    // delete label.
                    if (getDownloadsConfig().isEnabled && !b.videoInfo.isLive) {
                        view.findViewById<RelativeLayout>(AppResources.ViewIds.download_media_button).visibility =
                            View.VISIBLE

                        // Looks up the stored download record for this card; null means the item
                        // has never been downloaded.
                        val mediaItemDb = b.getMediaItem(view.context)

                        view.findViewById<RelativeLayout>(AppResources.ViewIds.contentCircularProgressBar)
                            .setOnClickListener {
                            listener?.showCancelDownloadDialog(b, view)
                        }

                        if (mediaItemDb == null) {
                            listener?.toggleMediaDownloadButton(b, view, true)
                        } else {
                            if (mediaItemDb.downloadPercent < 100) {

                                // The individual-progress mode replaces the icon and switch with a
                                // circular progress bar; otherwise the configured button type
                                // chooses between the icon and a checked switch.
                                if (getDownloadsConfig().isIndividualProgressBar) {
                                    view.findViewById<ImageView>(AppResources.ViewIds.download_media_button_icon).visibility =
                                        View.GONE
                                    view.findViewById<Switch>(AppResources.ViewIds.download_media_button_switch).visibility =
                                        View.GONE
                                    view.findViewById<RelativeLayout>(AppResources.ViewIds.contentCircularProgressBar).visibility =
                                        View.VISIBLE
                                    view.findViewById<ImageView>(AppResources.ViewIds.unexpected_time_download).visibility =
                                        View.VISIBLE
                                } else {
                                    if(getDownloadsConfig().buttonType == DisplayMode.ICON) {
                                        view.findViewById<ImageView>(AppResources.ViewIds.download_media_button_icon).visibility =
                                            View.VISIBLE
                                        view.findViewById<ImageView>(AppResources.ViewIds.download_media_button_icon)
                                            .setImageResource(AppResources.drawable.unexpected_time_icon)
                                        view.findViewById<Switch>(AppResources.ViewIds.download_media_button_switch).visibility =
                                            View.GONE
                                    } else {
                                        view.findViewById<ImageView>(AppResources.ViewIds.download_media_button_icon).visibility =
                                            View.GONE
                                        view.findViewById<Switch>(AppResources.ViewIds.download_media_button_switch).visibility =
                                            View.VISIBLE
                                        view.findViewById<Switch>(AppResources.ViewIds.download_media_button_switch).isChecked =
                                            true
                                    }
                                    view.findViewById<RelativeLayout>(AppResources.ViewIds.contentCircularProgressBar).visibility =
                                        View.GONE
                                    view.findViewById<ImageView>(AppResources.ViewIds.unexpected_time_download).visibility =
                                        View.GONE
                                }

                                view.findViewById<TextView>(AppResources.ViewIds.download_media_button_text).text =
                                    view.resources?.getString(
                                        AppResources.StringIds.download_media_button_downloading
                                    )

                                view.findViewById<RelativeLayout>(AppResources.ViewIds.download_media_button)
                                    .setOnClickListener {
                                        listener?.showCancelDownloadDialog(b, view)
                                    }

                                // Called on every bind of an unfinished download, so a re-shown
                                // cell resumes following that download's progress.
                                listener?.startListenDownloadMedia(b, view)
                            } else {
                                // A finished download gets the delete label, and the false flag
                                // asks the listener for its second button state.
                                listener?.toggleMediaDownloadButton(b, view, false)

                                view.findViewById<TextView>(AppResources.ViewIds.download_media_button_text).text =
                                    view.resources?.getString(AppResources.StringIds.download_media_button_delete)
                            }
                        }
                    }
                } else {

                    // Sends the raw adapter position, which in a looping row is the large
                    // unwrapped value, for example 2501 rather than 1.
                    view.setOnClickListener {
                        listener?.onMediaItemCellClicked(b, this@CellHolder.getAdapterPosition())
                    }

                    view.findViewById<View>(AppResources.ViewIds.progressBar)?.layoutParams?.width =
                        ResumeHelper.progressBarWidth(
                            view,
                            b
                        )
                }

                // A live card with a cell thumbnail reloads it over a transparent background, then
                // hands the item to the live badge view.
                if (b.videoInfo.isLive) {
                    if (!b.cellThumbnail.isBlank()) {
                        bindThumbnail(view, b)
                        view.findViewById<ImageView>(AppResources.ViewIds.thumbnail)
                            .setBackgroundColor(
                                ContextCompat.getColor(
                                    view.context,
                                    android.R.color.transparent
                                )
                            )
                    }

                    view.findViewById<IconLive>(R.id.live)?.setMediaItem(b)
                }
            }

            /**
             * Binds a Shelf card, starts its now/next updater and reports clicks as guide clicks.
             */
            private fun bindLive(
                view: View,
                b: Shelf
            ) {
                bindThumbnail(view, b)
                val runnable = createNowNextUpdater(b)
                nowNextUpdater = runnable

                // Posting with no delay runs the first update after bind returns, on the handler's
                // thread, rather than inside bind.
                nowNextHandler.postDelayed(runnable, 0)

                if (!b.featuredCellThumbnail.isBlank()) {
                    bindThumbnail(view, b)
                    view.findViewById<ImageView>(AppResources.ViewIds.thumbnail)
                        .setBackgroundColor(
                            ContextCompat.getColor(
                                view.context,
                                android.R.color.transparent
                            )
                        )
                }

                view.setOnClickListener {
                    listener?.onGuideCellClicked(b)
                }
            }

            /**
             * Binds a series card. The featured check uses the show's own category, not the row's,
             * and a click is reported as a series click.
             */
            private fun bindSeries(
                view: View,
                b: Show
            ) {
                bindThumbnail(view, b)
                view.findViewById<TextView>(AppResources.ViewIds.title).text = b.title
                view.findViewById<TextView>(AppResources.ViewIds.subtitle)?.text = b.subtitle

                // Shows from a playable2 category always take the featured gradient, whatever row
                // holds them.
                if(b.category.playable2) {
                    view.findViewById<View>(AppResources.ViewIds.thumbnailGradient)?.visibility =
                        view.resources.getInteger(AppResources.integers.featured_row_item_gradient_visibility)
                } else {
                    if (view.resources.getBoolean(AppResources.bools.persistent_series_title)) {
                        view.findViewById<TextView>(AppResources.ViewIds.title).visibility =
                            View.VISIBLE
                        view.findViewById<View>(AppResources.ViewIds.thumbnailGradient)?.visibility =
                            view.resources.getInteger(AppResources.integers.series_row_item_gradient_visibility)
                    } else {
                        view.findViewById<TextView>(AppResources.ViewIds.title).visibility =
                            View.INVISIBLE
                        view.findViewById<View>(AppResources.ViewIds.thumbnailGradient)?.visibility =
                            View.INVISIBLE
                    }

                    if (view.resources.getBoolean(AppResources.bools.persistent_series_subtitle))
                        view.findViewById<TextView>(AppResources.ViewIds.subtitle)?.visibility = View.VISIBLE
                    else
                        view.findViewById<TextView>(AppResources.ViewIds.subtitle)?.visibility = View.GONE

                    if (view.findViewById<TextView>(AppResources.ViewIds.title_header_text) != null &&
                    view.findViewById<TextView>(AppResources.ViewIds.additional_details_footer_text) != null) {

                        if(view.resources.getBoolean(AppResources.bools.persistent_title_header) &&
                            !b.badge.isNullOrBlank()){
                            view.findViewById<TextView>(AppResources.ViewIds.title_header_text).visibility = View.VISIBLE
                            view.findViewById<TextView>(AppResources.ViewIds.title_header_text).text = b.badge
                        } else {
                            view.findViewById<TextView>(AppResources.ViewIds.title_header_text).visibility = View.GONE
                            view.findViewById<TextView>(AppResources.ViewIds.title_header_text).text = ""
                        }

                        if(view.resources.getBoolean(AppResources.bools.persistent_additional_details_footer) &&
                            !b.shortLabel.isNullOrBlank()){
                            view.findViewById<TextView>(AppResources.ViewIds.additional_details_footer_text).visibility = View.VISIBLE
                            view.findViewById<TextView>(AppResources.ViewIds.additional_details_footer_text).text = b.shortLabel
                        } else {
                            view.findViewById<TextView>(AppResources.ViewIds.additional_details_footer_text).visibility = View.GONE
                            view.findViewById<TextView>(AppResources.ViewIds.additional_details_footer_text).text = ""
                        }
                    }
                }

                if (b.available) {
                    view.findViewById<RelativeLayout>(AppResources.ViewIds.lock).visibility =
                        View.VISIBLE
                } else {
                    view.findViewById<RelativeLayout>(AppResources.ViewIds.lock).visibility =
                        View.INVISIBLE
                }

                view.setOnClickListener {
                    listener?.onSeriesCellClicked(b)
                }
            }

            /**
             * Turns the cell into a view-all tile: the thumbnail, title and subtitle are hidden,
             * and the view-all container is shown.
             */
            private fun bindViewAll(
                view: View,
                b: ViewAllItem
            ) {
                view.findViewById<FrameLayout>(AppResources.ViewIds.thumbnail_container)?.setBackgroundColor(
                    ContextCompat.getColor(view.context, android.R.color.transparent)
                )
                view.findViewById<FrameLayout>(
                    AppResources.ViewIds.view_all_container
                )?.visibility = View.VISIBLE
                view.findViewById<ImageView>(AppResources.ViewIds.thumbnail).visibility =
                    View.INVISIBLE
                view.findViewById<TextView>(AppResources.ViewIds.title).visibility =
                    View.INVISIBLE
                view.findViewById<TextView>(AppResources.ViewIds.subtitle).visibility =
                    View.INVISIBLE
                // Stores the enum constant itself as the tag, not its string value.
                view.tag = RowTag.ViewAll
                view.setOnClickListener {
                    listener?.onViewAllCellClicked(b)
                }
            }

            /**
             * Featured and live adapters request the featured thumbnail size; all others request
             * the cell size.
             */
            private fun bindThumbnail(
                view: View,
                d: Card
            ) {
                val thumb = view.findViewById<ImageView>(AppResources.ViewIds.thumbnail)
                thumb.loadThumbnail(d, if (isFeatured) AdLayout.Featured else AdLayout.Cell)
            }

            /**
             * Restores the baseline state shared by every card type; the safe calls let cell
             * layouts that lack some of these views pass through.
             */
            private fun resetViews(view: View) {
                view.findViewById<FrameLayout>(AppResources.ViewIds.thumbnail_container)?.setBackgroundColor(
                    ContextCompat.getColor(view.context, AppResources.ColorIds.default_cell_bg)
                )
                view.findViewById<FrameLayout>(
                    AppResources.ViewIds.view_all_container
                )?.visibility = View.INVISIBLE
                view.findViewById<TextView>(AppResources.ViewIds.episodeNumber)?.visibility =
                    View.INVISIBLE
                view.findViewById<View>(AppResources.ViewIds.thumbnailGradient)?.visibility =
                    View.INVISIBLE
                view.findViewById<ImageView>(AppResources.ViewIds.thumbnail)?.visibility =
                    View.VISIBLE
                view.findViewById<RelativeLayout>(AppResources.ViewIds.lock)?.visibility =
                    View.INVISIBLE
                view.findViewById<View>(AppResources.ViewIds.progressBar)?.layoutParams?.width = 0
                view.findViewById<RelativeLayout>(AppResources.ViewIds.favorite)?.visibility =
                    View.GONE
                view.findViewById<IconLive>(AppResources.ViewIds.live)?.visibility =
                    View.GONE
            }

            /**
             * Restores the collapsed caret and its accessibility label; showLessIcon below sets
             * the opposite pair.
             */
            private fun showMoreIcon() {
                itemView.findViewById<ImageView>(AppResources.ViewIds.expand_btn).setImageResource(
                    AppResources.drawable.more_caret
                )
                itemView.findViewById<ImageView>(AppResources.ViewIds.expand_btn).contentDescription =
                    itemView.resources.getString(AppResources.StringIds.maximize)
            }

            private fun showLessIcon() {
                itemView.findViewById<ImageView>(AppResources.ViewIds.expand_btn).setImageResource(
                    AppResources.drawable.less
                )
                itemView.findViewById<ImageView>(AppResources.ViewIds.expand_btn).contentDescription =
                    itemView.resources.getString(AppResources.StringIds.minimize)
            }

            /**
             * Shows the entry flagged live2 as "now" and the entry after it as "next", then
             * reschedules itself for the next entry's start. On that run it moves the live2 flag
             * forward by one, which changes the Shelf's content items that other holders also
             * read.
             */
            private fun createNowNextUpdater(d: Shelf): Runnable {
                return object : Runnable {
                    /**
                     * 1000 * 60 * 30 = 1,800,000 ms, thirty minutes, used when the next entry has
                     * no start time.
                     */
                    val refreshIntervalMs = 1000 * 60 * 30L

                    /**
                     * true while a scheduled run is pending; that run moves the live2 flags on by
                     * one slot before showing them.
                     */
                    var advancePending = false

                    override fun run() {
                        val items = d.content
                        // Only scheduled runs advance, so the first run from bindLive shows the
                        // flags as they are. For example, with live2 on index 2 of 5, the next run
                        // moves it to index 3 and shows index 4 as next; when the last entry is
                        // live, nothing moves.
                        if (advancePending) {
                            advancePending = false
                            val liveIndex = items.indexOfFirst { it.live2 }
                            if (liveIndex >= 0 && liveIndex + 1 < items.size) {
                                items[liveIndex].live2 = false
                                items[liveIndex + 1].live2 = true
                            }
                        }
                        // With no live2 entry, currentIndex is -1 and nextIndex is 0, which the
                        // nextIndex < 1 check turns into null, so both panels stay hidden and the
                        // updater stops.
                        var currentIndex = items.indexOfFirst { it.live2 }
                        var nextIndex = currentIndex + 1
                        var currentEl =
                            if (currentIndex >= 0 && currentIndex < items.size) items[currentIndex] else null
                        // A null next entry also means no reschedule, so updates stop once the
                        // last slot is showing.
                        var nextEl =
                            if (nextIndex < 1 || nextIndex >= items.size) null else items[nextIndex]

                        // Both panels are hidden first, so stale text from an earlier run does not
                        // stay visible when an entry is missing.
                        itemView.findViewById<LinearLayout>(AppResources.ViewIds.onNowLayout)
                            ?.visibility = View.INVISIBLE
                        if (currentEl != null) {
                            val v = currentEl!!
                            itemView.findViewById<TextView>(AppResources.ViewIds.onNowTime)?.text =
                                v.displayedTimeBlock
                            itemView.findViewById<TextView>(AppResources.ViewIds.onNowTitle)?.text =
                                v.title
                            itemView.findViewById<TextView>(AppResources.ViewIds.onNowSubtitle)?.text =
                                v.subtitle
                            itemView.findViewById<LinearLayout>(AppResources.ViewIds.onNowLayout)?.visibility =
                                View.VISIBLE
                        }

                        itemView.findViewById<LinearLayout>(AppResources.ViewIds.onNextLayout)
                            ?.visibility = View.INVISIBLE
                        if (nextEl != null) {
                            val v = nextEl!!
                            itemView.findViewById<TextView>(AppResources.ViewIds.onNextTime)?.text =
                                v.displayedTimeBlock
                            itemView.findViewById<TextView>(AppResources.ViewIds.onNextTitle)?.text =
                                v.title
                            itemView.findViewById<TextView>(AppResources.ViewIds.onNextSubtitle)?.text =
                                v.subtitle
                            itemView.findViewById<LinearLayout>(AppResources.ViewIds.onNextLayout)?.visibility =
                                View.VISIBLE


                            // Run again when the next slot starts, or after the refresh interval
                            // 'this' is referencing the Runnable object

                            val delay = if (v.startTime.isNotBlank()) {
                                // startTime is parsed as epoch milliseconds and compared with the
                                // current time; a start 10 minutes away gives 600000. A time
                                // already passed gives a negative delay, which Handler treats as
                                // zero. A non-numeric value makes toLong throw
                                // NumberFormatException.
                                val durationBeforeStart = v.startTime.toLong()
                                durationBeforeStart - (Date().time)
                            } else {
                                refreshIntervalMs
                            }
                            // Set just before posting, so only the scheduled run advances the
                            // live2 flag.
                            advancePending = true
                            nowNextHandler.postDelayed(this, delay)
                        }
                    }
                }
            }
        }

    }

    /**
     * Each constant carries a string value; bindViewAll tags the view with the constant itself.
     */
    enum class RowTag(val tag: String) {
        ViewAll("view_all"),
        Featured("featured")
    }

    /**
     * Ordinals serve as RecyclerView view types, and both getItemViewType and onCreateViewHolder
     * compare ordinals, so reordering the constants keeps them consistent.
     */
    enum class RowViewType { Featured, Content }

    /**
     * Among the shown adapters, only Vertical changes behaviour, by removing the row's left inset.
     */
    enum class RowLayout {
        Split,
        Horizontal,
        Vertical,
        Grid;

        /**
         * Tablets are checked first, choosing portrait or landscape columns; TV comes next and
         * every other device gets the mobile count, so a device reporting both tablet and TV uses
         * the tablet values.
         */
        fun getItemsPerScreen(context: Context): Int {
            return if (DeviceInfo.isTablet(context)) if (DeviceInfo.isPortrait(context)) getGridConfig().columns.tablet else getGridConfig().columns.tabletLand else if(DeviceInfo.isTv(context)) getGridConfig().columns.tv else getGridConfig().columns.mobile
        }
    }
}
