/*
 * Shows a category's content list as cells in a RecyclerView grid. onCreateViewHolder inflates
 * grid_item, and onBindViewHolder hands each element to GridViewHolder.bind. bind checks the
 * runtime type, fills a Show or ContentItem2 cell, sends clicks to the delegate, and installs a
 * focus listener that animates the cell and reports its position. GridSpacingDecoration is added
 * when the adapter attaches and sizes every cell from screen width, span count and a ratio
 * resource. The category is shared: its content gives the items and its locked flag picks the
 * ratio.
 */
package app.ui.rows2

import android.graphics.Rect
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ads.util.inflate
import app.ads.util.loadThumbnail
import app.base.AppResources.Layout
import app.base.AppResources.ViewIds
import app.base.AppResources.anim
import app.base.AppResources.bool
import app.base.AppResources.dimen
import app.ui.actions.ContentActionListener
import q.a.b.r.j.description.ResumeHelper
import app.video.model.ContentItem
import app.video.model.ContentItem2
import app.video.model.Show
import tv.floatleft.flicore.ui.custom.views.IconLive

/**
 * The delegate receives focus, content-selection and series-selection events from every holder
 * this adapter creates.
 */
class  GridAdapter (
    private val category: ContentItem,
    private val delegate: ContentActionListener
) : RecyclerView.Adapter<GridAdapter.GridViewHolder>() {

    /**
     * Views are found with findViewById on each bind rather than cached, so a recycled cell is
     * refilled from its new item.
     */
    inner class  GridViewHolder(private val rowView: View) : RecyclerView.ViewHolder(rowView) {

        /**
         * The progress bar's width comes from ResumeHelper, computed against this cell view and
         * the item.
         */
        private fun bindContent(view: View, content: ContentItem2) {
            view.findViewById<ImageView>(ViewIds.thumbnail).loadThumbnail(content)
            view.findViewById<TextView>(ViewIds.title).text = content.title
            view.findViewById<View>(ViewIds.progressBar).layoutParams.width = ResumeHelper.progressBarWidth(view, content)

            view.findViewById<TextView>(ViewIds.subtitle).text = content.subtitle
            // The title gradient shows only for an item with a title while
            // grid_item_gradient_glue_title is true; the safe call lets layouts without the
            // gradient view skip it.
            if (content.title != "" && view.resources.getBoolean(bool.grid_item_gradient_glue_title)) {
                view.findViewById<View>(ViewIds.grid_thumbnail_gradient)?.visibility = View.VISIBLE
            } else {
                view.findViewById<View>(ViewIds.grid_thumbnail_gradient)?.visibility = View.GONE
            }
            // Conditionally set enhanced grid item view properties if the view supports it
            if (view.findViewById<TextView>(ViewIds.title_header_text) != null &&
                view.findViewById<TextView>(ViewIds.additional_details_footer_text) != null) {
                // The header needs persistent_title_header and a non-blank badge; comparing with
                // true turns a null badge into false. Otherwise the header is hidden and its text
                // cleared, so a recycled cell drops the previous item's badge.
                if (view.resources.getBoolean(bool.persistent_title_header) && content.badge?.isNotBlank() == true)
                    view.findViewById<TextView>(ViewIds.title_header_text).let {
                        it.visibility = View.VISIBLE
                        it.text = content.badge ?: ""
                    }
                else
                    view.findViewById<TextView>(ViewIds.title_header_text).let {
                        it.visibility = View.GONE
                        it.text = ""
                    }
                // The footer follows the header's rule, using persistent_additional_details_footer
                // and shortLabel.
                if (view.resources.getBoolean(bool.persistent_additional_details_footer) && content.shortLabel?.isNotBlank() == true)
                    view.findViewById<TextView>(ViewIds.additional_details_footer_text).let {
                        it.visibility = View.VISIBLE
                        it.text = content.shortLabel ?: ""
                    }
                else
                    view.findViewById<TextView>(ViewIds.additional_details_footer_text).let {
                        it.visibility = View.GONE
                        it.text = ""
                    }
            }

            // INVISIBLE rather than GONE keeps the lock and favorite overlays' space in the layout
            // when hidden.
            if (content.available) view.findViewById<RelativeLayout>(ViewIds.lock).visibility = View.VISIBLE
            else view.findViewById<RelativeLayout>(ViewIds.lock).visibility = View.INVISIBLE
            if (content.live) view.findViewById<RelativeLayout>(ViewIds.favorite).visibility = View.VISIBLE
            else view.findViewById<RelativeLayout>(ViewIds.favorite).visibility = View.INVISIBLE
            // Only layouts that contain an IconLive get the item; the safe call skips the others.
            view.findViewById<IconLive>(ViewIds.live)?.setMediaItem(content)
        }

        /**
         * Show cells set only thumbnail, title, gradient, lock and favorite; progress bar,
         * subtitle, header and footer keep whatever the layout or an earlier bind left.
         */
        private fun bindSeries(view: View, series: Show) {
            view.findViewById<ImageView>(ViewIds.thumbnail).loadThumbnail(series)
            view.findViewById<TextView>(ViewIds.title).text = series.title
            if (series.title != "" 
            && view.resources.getBoolean(bool.grid_item_gradient_glue_title)) {
                view.findViewById<View>(ViewIds.grid_thumbnail_gradient)?.visibility = View.VISIBLE
            } else {
                view.findViewById<View>(ViewIds.grid_thumbnail_gradient)?.visibility = View.GONE
            }

            if (series.available) view.findViewById<RelativeLayout>(ViewIds.lock).visibility = View.VISIBLE
            else view.findViewById<RelativeLayout>(ViewIds.lock).visibility = View.INVISIBLE
            if (series.live) view.findViewById<RelativeLayout>(ViewIds.favorite).visibility = View.VISIBLE
            else view.findViewById<RelativeLayout>(ViewIds.favorite).visibility = View.INVISIBLE

        }

        /**
         * On focus the title is shown and selected, the cell plays scale_out and the delegate is
         * told the position. On loss the title hides unless persistent_title is true, and the cell
         * plays scale_in.
         */
        private fun bindFocusListener(row: View) {
            row.setOnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    row.findViewById<TextView>(ViewIds.title).visibility = View.VISIBLE
                    row.findViewById<TextView>(ViewIds.title).isSelected = true
                    val scaleOutAnimation = AnimationUtils.loadAnimation(v.context, anim.scale_out)
                    row.startAnimation(scaleOutAnimation)
                    // The position is read when focus arrives, not at bind time, so it follows
                    // items that moved; for a holder being removed RecyclerView returns
                    // NO_POSITION (-1).
                    delegate.onFocus(getAdapterPosition())
                } else {
                    if (!row.resources.getBoolean(bool.persistent_title))
                        row.findViewById<TextView>(ViewIds.title).visibility = View.INVISIBLE
                    row.findViewById<TextView>(ViewIds.title).isSelected = false
                    val scaleInAnimation = AnimationUtils.loadAnimation(v.context, anim.scale_in)
                    row.startAnimation(scaleInAnimation)
                }
            }
        }

        /**
         * The item is captured when the listener is set, and each bind replaces the listener, so a
         * recycled cell reports its current item.
         */
        private fun bindContentClick(view: View, content: ContentItem2) {
            view.setOnClickListener {
                delegate.onContentSelected(content)
            }
        }

        private fun bindSeriesClick(view: View, series: Show) {
            view.setOnClickListener {
                delegate.onSeriesSelected(series)
            }
        }

        /**
         * Elements that are neither Show nor ContentItem2, null included, get no content or click
         * binding but still get the focus listener.
         */
        fun bind(item: Any?) {
            when(item) {
                is Show -> {
                    bindSeries(rowView, item)
                    bindSeriesClick(rowView, item)
                }
                is ContentItem2 -> {
                    bindContent(rowView, item)
                    bindContentClick(rowView, item)
                }
            }
            bindFocusListener(rowView)
        }
    }

    /**
     * With a 1920 px screen, spacing 20 and 4 spans, width is (1920 − 20) / 4 − 20 = 455. A ratio
     * of 0.5625 gives a thumbnail height of 255, since 255.94 truncates.
     */
    class GridSpacingDecoration(private val spacing: Int, private val category: ContentItem) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)

            // The cast requires a GridLayoutManager; any other layout manager throws
            // ClassCastException here.
            val spanCount = (parent.layoutManager as GridLayoutManager).getSpanCount()
            val itemWidth = (parent.resources.displayMetrics.widthPixels - spacing) / spanCount - spacing
            val typedValue = TypedValue()
            // getValue fills a TypedValue so the dimen resource can be read as a plain float
            // ratio; locked categories use the custom ratio.
            if (category.locked) parent.resources.getValue(dimen.grid_cell_custom_ratio, typedValue, true)
            else parent.resources.getValue(dimen.grid_cell_ratio, typedValue, true)
            // toInt truncates, so heights round down.
            val itemHeight = (itemWidth * typedValue.float).toInt()

            // set dimensions
            view.layoutParams?.width = itemWidth
            // The whole cell adds the details strip below the image, while the thumbnail container
            // gets only the image height and the title is capped to the cell width.
            view.layoutParams?.height = itemHeight + parent.resources.getDimension(dimen.grid_item_details_height).toInt()
            view.findViewById<FrameLayout>(ViewIds.thumbnail_container)?.layoutParams?.height  = itemHeight
            view.findViewById<TextView>(ViewIds.title)?.layoutParams?.width = itemWidth

            // add right spacing
            outRect.right = spacing
        }
    }

    /**
     * The item count comes straight from category.content.
     */
    override fun getItemCount(): Int = category.content.count()

    override fun onBindViewHolder(holder: GridViewHolder, position: Int) {
        holder.bind(category.content[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GridViewHolder {
        val view = parent.inflate(Layout.grid_item,false)
        return GridViewHolder(view)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Adding the decoration only when none exists keeps spacing from stacking on reattach; it
        // is also skipped when any other decoration is already present.
        if (recyclerView.itemDecorationCount == 0) {
            val spacing = recyclerView.resources.getDimensionPixelOffset(dimen.grid_row_offset)
            recyclerView.addItemDecoration(GridSpacingDecoration(spacing, category))
        }
    }
}
