/*
 * Feeds a pinned-section list that shows a series springboard: five fixed header rows (poster,
 * action buttons, title, description, season picker) followed by one row per episode of the
 * selected season, or per flat media item. getView inflates every row afresh and routes it by
 * position: positions 0 to 4 map to the ViewType indices, and every later position is treated as
 * an episode. The selected season index is the shared state. getCount, getItem and the episode
 * rows read it, and the season spinner changes it through selectSeason, which also tells the
 * ContentActionListener. The constructor hooks a scroll listener onto the activity's root
 * container, so the adapter must be built with an Activity context.
 */
package app.series.springboard.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.content.ContextCompat
import de.halfbit.pinnedsection.PinnedSectionListView
import app.ads.util.filterChildrenByTag
import app.ads.util.loadSrc
import app.ads.util.loadThumbnail
import app.base.AppResources
import app.common.DeviceInfo
import app.config.getThemeConfig
import app.config.getNavigationConfig
import app.ui.actions.ContentActionListener
import app.video.model.Season
import app.video.model.Show
import q.a.b.r.j.description.ContentDescriptions
import q.a.b.r.j.description.ResumeHelper
import tv.floatleft.flicore.ui.springboard.series.view.components.SeriesEpisodeCell

class SpringboardAdapter(context: Context?, series: Show, listener: ContentActionListener?) : BaseAdapter(), PinnedSectionListView.PinnedSectionListAdapter {

    companion object {
        /**
         * Number of fixed rows before the first episode; it equals the ViewType indices 0 to 4, so
         * episode row n sits at list position n + 5.
         */
        const val HEADER_COUNT = 5
    }

    /** Row view types; [index] is the list position of each header row. */
    enum class ViewType(val index: Int, val shouldPin: Boolean = false) {
        THUMBNAIL(0),
        BUTTONS(1),
        TITLE(2, shouldPin = true),
        DESCRIPTION(3),
        SEASON_LIST(4, shouldPin = true),
        EPISODE(5)
    }

    /**
     * Makes every child of the root container that filterChildrenByTag returns for the
     * "pinnedView" tag transparent on each scroll; it needs the adapter's context to be non-null
     * when it fires.
     */
    private class ScrollChangedListener(val layout: FrameLayout, val adapter: SpringboardAdapter) : ViewTreeObserver.OnScrollChangedListener {
        override fun onScrollChanged() {
            val viewsWithPinTag = layout.filterChildrenByTag(arrayOf("pinnedView"))
            viewsWithPinTag.forEach {
                it.background = ContextCompat.getDrawable(adapter.context!!, android.R.color.transparent)
            }
        }
    }

    /**
     * Disables the remove button before notifying the listener, so repeated taps on this view
     * instance send only one request; nothing in this adapter makes it clickable again.
     */
    private class RemoveActionClickListener(val group: ViewGroup, val adapter: SpringboardAdapter) : View.OnClickListener {
        override fun onClick(v: View?) {
            group.findViewById<RelativeLayout>(AppResources.ViewIds.user_action_remove_button).apply {
                isClickable = false
                adapter.listener?.onUserActionRemoveSelected()
            }
        }
    }

    /**
     * Same pattern as the remove action: the add button is disabled first, then the listener is
     * told.
     */
    private class AddActionClickListener(val group: ViewGroup, val adapter: SpringboardAdapter) : View.OnClickListener {
        override fun onClick(v: View?) {
            group.findViewById<RelativeLayout>(AppResources.ViewIds.user_action_add_button).apply {
                isClickable = false
                adapter.listener?.onUserActionAddSelected()
            }
        }
    }

    /**
     * Runs after the description TextView has been laid out, because lineCount and the ellipsis
     * count are only known then. The expand control appears only when the text fills exactly the
     * collapsed line count and its last line is ellipsized; otherwise it is removed with GONE.
     */
    private class ExpandButtonRunnable(val textView: TextView, val lines: Int, val expandBtn: View?, val expandedLines: Int, val adapter: SpringboardAdapter) : Runnable {
        override fun run() {
            if (textView.lineCount == lines && textView.layout.getEllipsisCount(lines - 1) > 0) {
                expandBtn!!.visibility = View.VISIBLE
                textView.setOnClickListener {
                    // A maxLines equal to the collapsed count means the text is collapsed: the
                    // click then widens it to expandedLines and switches the button to the less
                    // icon via collapseDescriptionView; any other value restores the collapsed
                    // count and the more icon.
                    if (textView.maxLines == lines) {
                        textView.maxLines = expandedLines
                        adapter.collapseDescriptionView()
                    } else {
                        textView.maxLines = lines
                        adapter.expandDescriptionView()
                    }
                }
            } else {
                expandBtn!!.visibility = View.GONE
            }
        }
    }

    /**
     * The spinner position is passed on as the season index, so it relies on seasonNames being in
     * the same order in which seasons are indexed.
     */
    private class SeasonSpinnerListener(val seasonNames: Array<String>, val group: ViewGroup, val spinner: AppCompatSpinner, val adapter: SpringboardAdapter) : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            adapter.selectSeason(position, seasonNames[position])
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {
        }

    }

    /**
     * Reports the tapped episode index together with the selected season index, or 0 when the cell
     * was built without a Season (the flat-media case).
     */
    private class EpisodeClickListener(val season: Season?, val adapter: SpringboardAdapter, val index: Int) : View.OnClickListener {
        override fun onClick(view: View?) {
            adapter.listener?.onEpisodeThumbnailClicked(index, if (season != null) adapter.selectedSeasonIndex else 0)
        }
    }

    private val inflater: LayoutInflater
    /**
     * Shared by getCount, getItem, createEpisodeView and EpisodeClickListener; only selectSeason
     * changes it after construction.
     */
    private var selectedSeasonIndex: Int

    val thumbnailLayoutId      : Int = AppResources.Layout.series_springboard_thumbnail
    val titleLayoutId          : Int = AppResources.Layout.series_springboard_title
    val descriptionLayoutId    : Int = AppResources.Layout.series_springboard_description
    val seasonListLayoutId     : Int = AppResources.Layout.series_springboard_season_list
    val episodeLayoutId        : Int = AppResources.Layout.series_springboard_episode_cell
    private val buttonsLayoutId    : Int get() = AppResources.Layout.series_springboard_buttons

    /**
     * Holds the most recently inflated description row so the collapse/expand helpers can find its
     * button; each call to createDescriptionView replaces it.
     */
    private var descriptionGroup: ViewGroup? = null
    private var context : Context?
    var series  : Show
    private var listener: ContentActionListener?


    init {
        this.context = context
        this.series = series
        this.listener = listener
        inflater = LayoutInflater.from(context)

        /** Default the selected season to the series' current season. */
        selectedSeasonIndex = series.currentSeason

        /** Clears the background of views tagged as pinned whenever the root container scrolls. */
        val layout      = (context as Activity).findViewById<FrameLayout>(AppResources.ViewIds.rootContainer)
        // Removes the listener stored in the container's tag from an earlier adapter before adding
        // this one, so scroll callbacks do not pile up across adapter instances.
        val listener    = ScrollChangedListener(layout, this)
        // Registered on the root container's observer, replacing the one from any earlier adapter.
        (layout.getTag(AppResources.ViewIds.rootContainer) as? ViewTreeObserver.OnScrollChangedListener)?.let {
            layout.viewTreeObserver.removeOnScrollChangedListener(it)
        }
        layout.setTag(AppResources.ViewIds.rootContainer, listener)
        layout.viewTreeObserver.addOnScrollChangedListener(listener)
    }

    override fun isItemViewTypePinned(viewType: Int): Boolean {
        // Builds an index-to-type map and reads shouldPin, so types 2 and 4 pin; any unknown type
        // id falls back to false.
        return ViewType.values().associateBy { it.index }[viewType]?.shouldPin ?: false
    }

    /**
     * Example: a selected season with 10 episodes gives 5 + 10 = 15 rows. If the index is past the
     * season count and the series has no flat assets, only the 5 headers are counted; with flat
     * assets the count is 5 plus media.size.
     */
    override fun getCount(): Int {
        val season = when {
            series.seasons.size > selectedSeasonIndex -> series.getSeason(selectedSeasonIndex)
            else -> null
        }
        return when {
            season != null      -> HEADER_COUNT + season.episodes.size
            !series.hasFlatAssets() -> HEADER_COUNT
            else -> HEADER_COUNT + series.media.size
        }
    }

    /**
     * BUTTONS (position 1) has no case of its own, so it falls into the episode branch, where 1 -
     * 5 = -4 is outside the episode indices and the result is null; out-of-range episode positions
     * also yield null.
     */
    override fun getItem(position: Int): Any? {
        return when (position) {
            ViewType.THUMBNAIL.index     -> series.springboardPoster
            ViewType.TITLE.index         -> series.title
            ViewType.DESCRIPTION.index   -> series.description
            ViewType.SEASON_LIST.index   -> series.seasons
            else -> {
                val season = when {
                    series.seasons.size > selectedSeasonIndex -> series.getSeason(selectedSeasonIndex)
                    else -> null
                }
                season?.takeIf { (position - HEADER_COUNT) in it.episodes.indices }?.episodes?.get(position - HEADER_COUNT)
            }
        }
    }

    override fun getItemId(position: Int): Long {
        return 1L
    }

    /**
     * Positions 0 to 4 return themselves, and any other position returns 5; for example, position
     * 9 becomes EPISODE.
     */
    override fun getItemViewType(position: Int): Int {
        return ViewType.values().associateBy { it.index }[position]?.index ?: ViewType.EPISODE.index
    }

    /**
     * Must cover the six ViewType ids 0 to 5 returned by getItemViewType.
     */
    override fun getViewTypeCount(): Int {
        return 6
    }

    /**
     * The recycled view argument is not used; each call inflates a new row.
     */
    override fun getView(position: Int, view: View?, parent: ViewGroup): View {
        return when (position) {
            ViewType.THUMBNAIL.index -> createThumbnailView(parent)
            ViewType.BUTTONS.index -> createButtonsView(parent)
            ViewType.TITLE.index -> createTitleView(parent)
            ViewType.DESCRIPTION.index -> createDescriptionView(parent)
            ViewType.SEASON_LIST.index -> createSeasonListView(parent)
            else -> {
                createEpisodeView(position - HEADER_COUNT, parent)
            }
        }
    }

    /*******************************************************************************************
     * View Creation
     *******************************************************************************************/

    private fun createButtonsView(group: ViewGroup): View {
        // When the trailer button is disabled in the navigation config, the whole row and each of
        // its direct children are hidden with GONE. Otherwise the favorite flag decides which one
        // of the add and remove buttons is visible.
        val view = inflater.inflate(buttonsLayoutId, group, false) as ViewGroup
        if (getNavigationConfig().trailerButtonEnabled()) {
            view.visibility = View.VISIBLE
            view.findViewById<RelativeLayout>(AppResources.ViewIds.trailer_button).visibility = View.VISIBLE
            view.findViewById<RelativeLayout>(AppResources.ViewIds.trailer_button).setOnClickListener { listener?.watchTrailer() }

            //Setup view for Add/Remove Functionality.
            view.findViewById<RelativeLayout>(AppResources.ViewIds.user_action_add_button).setOnClickListener(AddActionClickListener(view, this))
            view.findViewById<RelativeLayout>(AppResources.ViewIds.user_action_remove_button).setOnClickListener(RemoveActionClickListener(view, this))
            if (series?.favorite == true) {
                view.findViewById<RelativeLayout>(AppResources.ViewIds.user_action_add_button).visibility = View.GONE
                view.findViewById<RelativeLayout>(AppResources.ViewIds.user_action_remove_button).visibility = View.VISIBLE
            } else {
                view.findViewById<RelativeLayout>(AppResources.ViewIds.user_action_remove_button).visibility = View.GONE
                view.findViewById<RelativeLayout>(AppResources.ViewIds.user_action_add_button).visibility = View.VISIBLE
            }
        } else {
            view.visibility = View.GONE

            for (index in 0 until view.childCount) {
                view.getChildAt(index).visibility = View.GONE
            }
        }
        return view
    }

    /** Toggles the description text between the collapsed and expanded state on click. */
    private fun createDescriptionView(group: ViewGroup): View {
        // Collapsed height comes from the theme's default line count, and a negative max line
        // count means unlimited; for example, max -1 gives Int.MAX_VALUE and max 8 gives 8.
        descriptionGroup = inflater.inflate(descriptionLayoutId, group, false) as ViewGroup
        val descriptionDetails = descriptionGroup?.findViewById<TextView>(AppResources.ViewIds.details_txt)
        val descriptionText = descriptionGroup?.findViewById<TextView>(AppResources.ViewIds.description_txt)
        val collapsedLines = getThemeConfig().lines.default
        val expandedLines = if (getThemeConfig().lines.max >= 0) getThemeConfig().lines.max else Int.MAX_VALUE
        descriptionDetails?.text = ContentDescriptions.buildDescription(series)
        descriptionText?.text = series.description
        val expandBtn = descriptionGroup?.findViewById<View>(AppResources.ViewIds.expand_btn)
        descriptionText?.maxLines = collapsedLines
        // Posting defers the ellipsis check until after layout, when the TextView knows its line
        // count.
        descriptionText?.post(ExpandButtonRunnable(descriptionText, collapsedLines, expandBtn, expandedLines, this))
        return descriptionGroup!!
    }

    private fun createTitleView(group: ViewGroup): View {
        val titleView = inflater.inflate(titleLayoutId, group, false)

        series.year?.let {year->
            titleView.findViewById<TextView>(AppResources.ViewIds.title_txt)?.setTextColor(year)
        }

        // With a trailer URL the title is shown as an image loaded from that URL, with the title
        // text as its content description; without one, the plain text title is shown with a
        // typeface style read from resources.
        if (series.trailerUrl != null) {
            titleView.findViewById<ImageView>(AppResources.ViewIds.title_image).loadSrc(series.trailerUrl!!)
            titleView.findViewById<ImageView>(AppResources.ViewIds.title_image)?.contentDescription = series.title
            titleView.findViewById<TextView>(AppResources.ViewIds.title_txt)?.visibility = View.GONE
            titleView.findViewById<ImageView>(AppResources.ViewIds.title_image)?.visibility = View.VISIBLE
        } else {
            titleView.findViewById<TextView>(AppResources.ViewIds.title_txt)?.text = series.title

            val resources = titleView.context?.resources
            val style = resources?.getInteger(AppResources.integer.series_title_typeface_style)

            // The style falls back to Typeface.NORMAL when the context has no resources.
            val typefaceBold = Typeface.defaultFromStyle(style ?: Typeface.NORMAL)
            titleView.findViewById<TextView>(AppResources.ViewIds.title_txt)?.typeface = typefaceBold
            titleView.findViewById<TextView>(AppResources.ViewIds.title_txt)?.visibility = View.VISIBLE
            titleView.findViewById<ImageView>(AppResources.ViewIds.title_image)?.visibility = View.GONE

        }

        return titleView
    }

    private fun createThumbnailView(group: ViewGroup): View {
        val thumbnailView = inflater.inflate(thumbnailLayoutId ,group, false)
        val posterUrl = selectThumbnailUrl(thumbnailView.context!!)
        (thumbnailView as ImageView).loadThumbnail(posterUrl)

        return thumbnailView
    }

    /** Select either the tablet poster URL or the default poster URL. */
    private fun selectThumbnailUrl(context: Context): String {
        // The tablet poster is used only when both conditions hold, the device is a tablet and the
        // theme enables it; otherwise springboardPoster is used.
        return when {
            DeviceInfo.isTablet(context) && getThemeConfig().displayConfig.useTabletPoster -> {
                series.tabletPosterUrl
            }
            else -> series.springboardPoster
        }
    }

    @SuppressLint("ResourceType")
    private fun createSeasonListView(group: ViewGroup): View {
        val seasonListView = inflater.inflate(seasonListLayoutId, group, false) as ViewGroup
        val seasonTopLine = seasonListView.findViewById<View>(AppResources.ViewIds.season_top_line)

        val spinner = seasonListView.findViewById<AppCompatSpinner>(AppResources.ViewIds.season_spinner)
        // Flat-asset series have no seasons to pick, so the divider and spinner are hidden;
        // otherwise the names come from the seasons sorted by key.
        if (series?.hasFlatAssets()!!) {
            seasonTopLine.visibility = View.GONE
            spinner.visibility = View.GONE
        } else {
            seasonTopLine.visibility = View.VISIBLE
            spinner.visibility = View.VISIBLE

            // An empty season list becomes null, so no adapter, selection or listener is set up.
            val seasonNames = series.seasons.toSortedMap().map { p->
                p.value.title
            }.toTypedArray().ifEmpty { null }

            seasonNames?.let { names->
                if (spinner.adapter == null) {
                    spinner.adapter = ArrayAdapter<String>(seasonListView.context!!,
                            AppResources.Layout.series_springboard_season_cell, names)
                }

                // The selection is applied before the listener is attached, and selectSeason also
                // ignores a position equal to the current index, so showing the current season
                // does not notify the listener.
                spinner.setSelection(selectedSeasonIndex)

                if (spinner.onItemSelectedListener == null) {
                    spinner.onItemSelectedListener =
                        SeasonSpinnerListener(names, seasonListView, spinner, this)
                }
            }
        }
        return seasonListView
    }

    private fun createEpisodeView(index: Int, group: ViewGroup): View {
        val view = inflater.inflate(episodeLayoutId, group, false) as SeriesEpisodeCell

        // If the lookup yields a Season, the episode is taken by index with a bounds check (null
        // when out of range), and the cell also gets that season; any other result falls back to
        // series.getEpisode.
        val selectedSeason = series.seasons[selectedSeasonIndex]

        val episode = when (selectedSeason) {
            is Season -> when {
                selectedSeason.episodes.size > index -> selectedSeason.episodes[index]
                else -> null
            }.also { view.season = selectedSeason }
            else -> series.getEpisode(index)
        }
        view.episode = episode
        view.episodeIndex = index
        // Converts the episode index back to its list position; for example, episode 2 is at
        // position 7.
        view.viewPosition = index + SpringboardAdapter.HEADER_COUNT
        episode?.let {
            val progressBar = view.findViewById<View>(AppResources.ViewIds.progressBar)
            val progressBarParams = progressBar.layoutParams
            val thumbnailContainer = view.findViewById<FrameLayout>(AppResources.ViewIds.thumbnail_container)
            // The resume progress bar's width is derived from the thumbnail container and the
            // episode, and is only set when an episode was found.
            progressBarParams.width = ResumeHelper.progressBarWidth(thumbnailContainer, episode)
        }

        if (episode?.locked == true) {
            view.findViewById<RelativeLayout>(AppResources.ViewIds.lock).visibility = View.VISIBLE
        } else {
            // INVISIBLE instead of GONE keeps the lock badge's space, so cells keep the same
            // layout whether or not they are locked.
            view.findViewById<RelativeLayout>(AppResources.ViewIds.lock).visibility = View.INVISIBLE
        }

        if (episode?.live == true) {
            view.findViewById<RelativeLayout>(AppResources.ViewIds.favorite).visibility = View.VISIBLE
        } else {
            view.findViewById<RelativeLayout>(AppResources.ViewIds.favorite).visibility = View.INVISIBLE
        }

        val thumbnailContainer = view.findViewById<FrameLayout>(AppResources.ViewIds.thumbnail_container)
        thumbnailContainer.setOnClickListener(EpisodeClickListener(selectedSeason, this, index))

        return view
    }

    /*******************************************************************************************
     * Helper Methods
     *******************************************************************************************/
    fun selectSeason(seasonNumber: Int, seasonNameStr: String?) {
        // Acts only on a real change, so reselecting the current season neither updates state nor
        // calls onSeasonRowItemClicked.
        if (selectedSeasonIndex != seasonNumber) {
            selectedSeasonIndex = seasonNumber
            listener?.onSeasonRowItemClicked(seasonNumber, seasonNameStr)
        }
    }

    /**
     * Called when the description has just been expanded: it shows the less icon with the minimize
     * label on the current description row's button.
     */
    private fun collapseDescriptionView() {
        val minBtn = descriptionGroup?.findViewById<ImageView>(AppResources.ViewIds.expand_btn)
        minBtn?.setImageResource(AppResources.drawable.less)
        minBtn?.contentDescription = context?.resources?.getString(AppResources.StringIds.minimize)
    }

    /**
     * Called when the description returns to its collapsed line count: it shows the more caret
     * with the maximize label.
     */
    private fun expandDescriptionView() {
        val maxBtn = descriptionGroup?.findViewById<ImageView>(AppResources.ViewIds.expand_btn)
        maxBtn?.setImageResource(AppResources.drawable.more_caret)
        maxBtn?.contentDescription = context?.resources?.getString(AppResources.StringIds.maximize)
    }

}
