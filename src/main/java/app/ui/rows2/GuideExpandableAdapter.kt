/*
 * Fills an ExpandableListView with one group per TimeSlot and at most one child, which shows the
 * slot's description. Groups inflate an on-now layout or a regular layout depending on live2, and
 * bind title, subtitle, time, thumbnail and an expand caret. Titles get an
 * EllipsizeToggleListener, so taps expand or collapse them. setGuideContent replaces the slot list
 * and tells the list to redraw. Groups and children index the same list, so a child's data is its
 * group's slot.
 */
package app.ui.rows2

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.ads.util.loadThumbnail
import app.base.AppResources.Layout
import app.base.AppResources.ViewIds
import app.base.AppResources.drawable
import app.base.AppResources.integer
import app.video.model.TimeSlot

/**
 * An adapter for populating the Guide View's ExpandableListView.
 */
class GuideExpandableAdapter(private val context: Context, guideContent : List<TimeSlot> = listOf(), var onNowCellColor: String = "") : BaseExpandableListAdapter() {

    /**
     * Only setGuideContent reassigns this list after construction.
     */
    private var guideItems: List<TimeSlot> = guideContent

    /**
     * A non-blank channel name is prefixed in parentheses, e.g. description "News" with channel
     * "Ch 5" gives "(Ch 5) News". With no channel the description is used alone, and null becomes
     * empty text.
     */
    private fun formatTitle(description: String?, channelName: String?): String {
        return (if (!channelName.isNullOrBlank()) "($channelName) " + description else description) ?: ""
    }

    /**
     * Each call sets visibility either way, so a reused view never keeps a stale visible or gone
     * state; a null view makes every step a no-op.
     */
    private fun loadThumbnail(view: ImageView?, url: String?) {
        if (url != "") {
            view?.visibility = View.VISIBLE
            view?.loadThumbnail(url.orEmpty())
        } else view?.visibility = View.GONE
    }

    /**
     * The title's style comes from an integer resource, and each bind attaches a new toggle
     * listener for this TextView.
     */
    private fun bindTitle(view: TextView?, item: TimeSlot){
        view?.text = item.title
        view?.typeface = Typeface.defaultFromStyle(
            context?.resources?.getInteger(integer.lsg_series_title_typeface_style)
                ?: Typeface.NORMAL)
        view?.setOnClickListener(EllipsizeToggleListener(view))
    }

    /**
     * childPosition is ignored because a group has at most one child. get throws for an
     * out-of-range group, unlike getGroup's getOrNull.
     */
    override fun getChild(groupPosition: Int, childPosititon: Int): TimeSlot? {
        return guideItems.get(groupPosition)
    }

    override fun getGroup(groupPosition: Int): TimeSlot? {
        return guideItems.getOrNull(groupPosition)
    }

    /**
     * Stores the given list and calls notifyDataSetChanged so the list view rebuilds its groups.
     */
    fun setGuideContent(guideContent: List<TimeSlot>) {
        guideItems = guideContent
        notifyDataSetChanged()
    }

    /**
     * Unlike group rows, child rows reuse convertView. Only the description text is set, with the
     * slot's program as the channel prefix.
     */
    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View? {

        val text = getChild(groupPosition, childPosition)

        var rowView = convertView

        // Only inflate the layout when there is no view to reuse
        if (rowView == null) {
            val inflater = context!!
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            rowView = inflater.inflate(Layout.lsg_view_item, null)
        }

        rowView?.let{
            it.findViewById<TextView>(ViewIds.expandedListDescription)?.text = formatTitle(text?.description, text?.program)
        }

        return rowView
    }
    /**
     * A group has exactly one child when its description is not empty text, and none otherwise.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        return when (guideItems.get(groupPosition).description != "") {
            true -> 1
            false -> 0
        }
    }

    override fun getGroupCount(): Int = guideItems.count()

    /**
     * convertView is never reused; every call inflates a fresh layout chosen by live2. An
     * out-of-range position returns null because getGroup yields null.
     */
    @SuppressLint("ResourceType")
    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View? {

        // Get the parent item details from data stored
        val item = getGroup(groupPosition)
        var rowView: View? = null
        item?.let{
            val groupIndicator = if (isExpanded) drawable.less else drawable.more_caret

            // On-now rows also style onNowLabel and put the time in onNowTimeLabel, while regular
            // rows use timeLabel.
            if (item.live2) {
                val inflater = context!!
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                rowView = inflater.inflate(Layout.lsg_item_on_now,  null)
                rowView?.findViewById<ImageView>(ViewIds.group_indicator)?.setImageDrawable(ContextCompat.getDrawable(rowView?.context!!,  groupIndicator))
                rowView?.findViewById<TextView>(ViewIds.onNowLabel)?.typeface = Typeface.defaultFromStyle(
                    rowView?.context?.resources?.getInteger(integer.lsg_on_now_typeface_style)
                        ?: Typeface.NORMAL
                )
                rowView?.findViewById<TextView>(ViewIds.onNowTimeLabel)?.text = item.displayedTimeBlock
                bindTitle(rowView?.findViewById<TextView>(ViewIds.listTitle), item)
                rowView?.findViewById<TextView>(ViewIds.listSubtitle)?.text = item.subtitle
                loadThumbnail(rowView?.findViewById(ViewIds.thumbnail), item.cellThumbnail)
            } else {
                val inflater = context!!
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                rowView = inflater.inflate(Layout.lsg_item, null)

                rowView?.let{
                    it.findViewById<ImageView>(ViewIds.group_indicator)?.setImageDrawable(ContextCompat.getDrawable(it.context!!, groupIndicator))
                    bindTitle(it.findViewById<TextView>(ViewIds.listTitle), item)
                    it.findViewById<TextView>(ViewIds.listSubtitle)?.text = item.subtitle
                    val startTime = item.displayedTimeBlock
                    it.findViewById<TextView>(ViewIds.timeLabel)?.text = startTime
                    loadThumbnail(it.findViewById(ViewIds.thumbnail), item?.cellThumbnail)
                }
            }
        }
        return rowView
    }

    /**
     * Ids are plain positions, which is why hasStableIds reports false: ids shift whenever the
     * slot list changes.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    /**
     * Every child row can be selected.
     */
    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean = true
}
