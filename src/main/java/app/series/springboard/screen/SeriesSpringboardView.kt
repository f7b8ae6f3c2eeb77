/*
 * Shows a series springboard: a pinned-section list backed by SpringboardAdapter, with add/remove
 * favorite buttons and a season picker dialog. Construction inflates the layout, attaches the
 * adapter, wires row clicks and preloads the series poster. User actions reach the presenter
 * (favorites, season choice, initial content) or the screen (playback, episode loading). Most
 * ContentActionListener callbacks only forward to the interface's own implementations, and
 * orientation handling comes from OrientationRequester using the hosting context.
 */
package app.series.springboard.screen

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import app.ads.util.GlideWrapper
import app.ads.util.inflate
import app.base.AppResources
import app.content.rows.ContentRowView
import app.series.springboard.adapter.SpringboardAdapter
import app.series.springboard3.SeriesSpringboardContract
import app.ui.actions.ContentActionListener
import app.ui.dialogs.authenticator
import app.video.model.Card
import app.video.model.ContentItem2 as ContentItem
import app.video.model.Shelf as Guide
import app.video.model.Season
import app.video.model.ContentItem as Shelf
import app.video.model.Show
import app.video.model.ViewAllItem
import de.halfbit.pinnedsection.PinnedSectionListView
import com.wealthfront.magellan.BaseScreenView
import app.ui.orientation.OrientationDelegate as OrientationRequestDelegate
import app.ui.orientation.OrientationRequester
import tv.floatleft.flicore.ui.springboard.series.SeriesSpringboardScreen

@SuppressLint("ViewConstructor")
class SeriesSpringboardView(ctx: Context, series: Show) : BaseScreenView<SeriesSpringboardScreen> (ctx), ContentRowView, OrientationRequester, ContentActionListener {
    // The hosting context handles orientation requests only if it implements the delegate
    override val orientationRequestDelegate: OrientationRequestDelegate? by lazy { ctx as? OrientationRequestDelegate }

    /**
     * Built during property initialization, which runs before the init block, so it exists when
     * the list is wired below; it receives this view as its callback target.
     */
    private val adapter = SpringboardAdapter(ctx, series, this)

    /**
     * Nullable and assigned from outside, so every presenter call is made with ?. and is skipped
     * while no presenter is set.
     */
    override var presenter: SeriesSpringboardContract? = null

    init {
        // Attaches the layout to this view; it must run before the findViewById lookups below,
        // which otherwise find no list to configure.
        inflate(AppResources.layout.series_springboard_view, true)

        // Forwards the construction context to the OrientationRequester handling before the list
        // is set up.
        updateForContext(ctx)
        findViewById<PinnedSectionListView>(AppResources.id.content_list_view).adapter = adapter
        // Only the row whose position equals the SEASON_LIST view type index opens the picker;
        // clicks on any other row are ignored here.
        findViewById<PinnedSectionListView>(AppResources.id.content_list_view).setOnItemClickListener { _, _, position, _ ->
            if (position == SpringboardAdapter.ViewType.SEASON_LIST.index) {
                // The dialog lists season titles in the order of the map's values, and the tapped
                // position is used directly as the season index for getSeason and selectSeason.
                // This relies on that order matching getSeason's indexing: tapping the second
                // entry passes which = 1 and the title of getSeason(1).
                AlertDialog.Builder(context)
                        .setItems(series.seasons
                                .toMap()
                                .values
                                .map{ it.title }
                                .toTypedArray() , DialogInterface.OnClickListener {
                            //pass in the seasonIndex
                            dialog, which ->
                            adapter.selectSeason(which, series.getSeason(which)?.title)
                        })
                        .create()
                        .show()
            }
        }
        // Makes the list draw rows from the adapter now that it is attached.
        adapter.notifyDataSetChanged()
        // Warms Glide's cache with the springboard poster so it can be shown without waiting for a
        // download.
        GlideWrapper.withContext(ctx).load(series.springboardPoster).preload()
    }

    /**
     * Scrolls the list so the row at index sits at the top edge. The call is posted with a 200 ms
     * delay rather than made at once, so it runs after the current layout work has had a chance to
     * finish.
     */
    fun setStartIndex(index: Int) {
        findViewById<PinnedSectionListView>(AppResources.id.content_list_view).postDelayed({
            findViewById<PinnedSectionListView>(AppResources.id.content_list_view).setSelectionFromTop(index, 0)
        }, 200)
    }

    /**
     * Redraws all rows from the adapter's current data; nothing is reloaded here.
     */
    override fun refresh() {
        adapter.notifyDataSetChanged()

    }

    /**
     * False when the screen has no authenticator; true only when one exists and reports the user
     * as authenticated.
     */
    override fun isAuthenticated(): Boolean {
        return screen.authenticator?.isAuthenticated == true
    }

    /**
     * favorite is a nullable Boolean. true shows only the remove button, false shows only the add
     * button, and null leaves both buttons as they were. Visibility and clickability change
     * together, so a hidden button cannot take clicks.
     */
    override fun updateAddRemoveButton(series: Show) {
        if (series.favorite == true) {
            findViewById<RelativeLayout>(AppResources.id.user_action_add_button).visibility = View.GONE
            findViewById<RelativeLayout>(AppResources.id.user_action_add_button).isClickable = false
            findViewById<RelativeLayout>(AppResources.id.user_action_remove_button).visibility = View.VISIBLE
            findViewById<RelativeLayout>(AppResources.id.user_action_remove_button).isClickable = true
        } else if (series.favorite == false) {
            findViewById<RelativeLayout>(AppResources.id.user_action_add_button).visibility = View.VISIBLE
            findViewById<RelativeLayout>(AppResources.id.user_action_add_button).isClickable = true
            findViewById<RelativeLayout>(AppResources.id.user_action_remove_button).visibility = View.GONE
            findViewById<RelativeLayout>(AppResources.id.user_action_remove_button).isClickable = false
        }
    }

    /**
     * Routes the trailer action to the presenter's loadInitialContent; nothing happens while no
     * presenter is set.
     */
    override fun watchTrailer() {
        presenter?.loadInitialContent()
    }

    /**
     * Hands both indices straight to the screen for playback, without checking them here.
     */
    override fun onEpisodeThumbnailClicked(seasonIndex: Int, episodeIndex: Int) {
        screen.play(seasonIndex, episodeIndex)
    }

    /**
     * This and the similar overrides below call the ContentActionListener implementation
     * explicitly, so their behaviour is whatever that interface defines.
     */
    override fun onSeriesSelected(content: Show) {
        super<ContentActionListener>.onSeriesSelected(content)
    }

    override fun onContentSelected(content: ContentItem) {
        super<ContentActionListener>.onContentSelected(content)
    }

    override fun onVideoItemCellFocused(content: ContentItem, position: Int) {
        super<ContentActionListener>.onVideoItemCellFocused(content, position)
    }

    override fun onVideoItemCellClicked(content: ContentItem, position: Int) {
        super<ContentActionListener>.onVideoItemCellClicked(content, position)
    }

    override fun addFavorite(mediaItem: ContentItem, viewItem: View) {
        super<ContentActionListener>.addFavorite(mediaItem, viewItem)
    }

    override fun onNearLastAvailableRow(row: Int) {
        super<ContentActionListener>.onNearLastAvailableRow(row)
    }

    override fun onCategoryCellFocused(content: Shelf, position: Int) {
        super<ContentActionListener>.onCategoryCellFocused(content, position)
    }

    override fun showCancelDownloadDialog(mediaItem: ContentItem, viewRow: View) {
        super<ContentActionListener>.showCancelDownloadDialog(mediaItem, viewRow)
    }

    override fun setRowTitles(title: String, details: String, description: String, thumbnailUrl: String) {

    }

    override fun selectRow(row: Int?, position: Int) {

    }

    override fun toggleMediaDownloadButton(content: ContentItem, viewItem: View, show: Boolean) {
        super<ContentActionListener>.toggleMediaDownloadButton(content, viewItem, show)
    }

    override fun onDownloadSelected(content: ContentItem, viewItem: View) {
        super<ContentActionListener>.onDownloadSelected(content, viewItem)
    }

    override fun startListenDownloadMedia(mediaItem: ContentItem, viewRow: View) {
        super<ContentActionListener>.startListenDownloadMedia(mediaItem, viewRow)
    }

    /**
     * Order of work: the listener's own handling runs first, then the presenter is told the index,
     * then the screen loads that season's episodes. The screen call runs even when no presenter is
     * set.
     */
    override fun onSeasonRowItemClicked(seasonIndex: Int, selectedSeason: String?) {
        super<ContentActionListener>.onSeasonRowItemClicked(seasonIndex, selectedSeason)
        presenter?.onSeasonSelected(seasonIndex)
        screen.loadSeasonEpisodes(seasonIndex)

    }

    override fun setRowSubtitles(title: String, subtitle: String, details: String, description: String) {

    }

    override fun onDeleteDownload(content: ContentItem, view: View) {
        super<ContentActionListener>.onDeleteDownload(content, view)
    }

    override fun onGuideCellClicked(guide: Guide) {
        super<ContentActionListener>.onGuideCellClicked(guide)
    }

    override fun onFocus(position: Int) {
        super<ContentActionListener>.onFocus(position)
    }

    override fun onMediaItemCellClicked(content: ContentItem, position: Int) {
        super<ContentActionListener>.onMediaItemCellClicked(content, position)
    }

    override fun onMediaItemCellFocused(content: ContentItem, position: Int) {
        super<ContentActionListener>.onMediaItemCellFocused(content, position)
    }

    override fun onCategoryCellClicked(category: Shelf) {
        super<ContentActionListener>.onCategoryCellClicked(category)
    }

    override fun removeUserAction(mediaItem: ContentItem, viewItem: View) {
        super<ContentActionListener>.removeUserAction(mediaItem, viewItem)
    }

    override fun toggleFavoriteButton(mediaItem: ContentItem, viewItem: View) {
        super<ContentActionListener>.toggleFavoriteButton(mediaItem, viewItem)
    }

    override fun removeFavorite(mediaItem: ContentItem, viewItem: View) {
        super<ContentActionListener>.removeFavorite(mediaItem, viewItem)
    }

    override fun toggleActionAddRemoveButton(mediaItem: ContentItem, viewItem: View) {
        super<ContentActionListener>.toggleActionAddRemoveButton(mediaItem, viewItem)
    }

    override fun onSeriesCellFocused(series: Show, position: Int) {
        super<ContentActionListener>.onSeriesCellFocused(series, position)
    }

    override fun onMediaItemThumbnailClicked(content: ContentItem) {
        super<ContentActionListener>.onMediaItemThumbnailClicked(content)
    }

    override fun setItems(seasons: List<Season>) {

    }

    /**
     * Uses OrientationRequester's implementation, which works through orientationRequestDelegate;
     * if the context is not a delegate, that delegate is null.
     */
    override fun setRequestedOrientation(orientation: Int) {
        super<OrientationRequester>.setRequestedOrientation(orientation)
    }

    override fun onDismissScreenOverlay() {
        super<ContentActionListener>.onDismissScreenOverlay()
    }

    override fun onMenuKey(keyCode: Int, events: Int) {
        super<ContentActionListener>.onMenuKey(keyCode, events)
    }

    override fun onReplaceContentOverlay(mediaItem: ContentItem) {
        super<ContentActionListener>.onReplaceContentOverlay(mediaItem)
    }

    override fun onNearLastAvailableItem(stackIndex: Int, flowIndex: Int) {
        super<ContentActionListener>.onNearLastAvailableItem(stackIndex, flowIndex)
    }

    override fun onSeriesCellClicked(series: Show) {
        super<ContentActionListener>.onSeriesCellClicked(series)
    }

    /**
     * The add button asks the presenter to toggle the favorite state; updateAddRemoveButton then
     * swaps which button is visible.
     */
    override fun onUserActionAddSelected() {
        presenter?.toggleFavorite()
    }

    /**
     * The remove button calls the presenter's refreshFavoriteStatus, not toggleFavorite as the add
     * button does.
     */
    override fun onUserActionRemoveSelected() {
        presenter?.refreshFavoriteStatus()
    }

    override fun displayContentRow(content: List<Card>, drawSelection: Boolean) {
        //do nothing
    }

    override fun onViewAllCellClicked(viewAll: ViewAllItem) {
        super<ContentActionListener>.onViewAllCellClicked(viewAll)
    }

    /**
     * Forwards to OrientationRequester; the init block also calls this with the construction
     * context.
     */
    override fun updateForContext(context: Context) {
        super<OrientationRequester>.updateForContext(context)
    }
}
