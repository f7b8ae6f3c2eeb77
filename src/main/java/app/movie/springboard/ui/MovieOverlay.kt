/*
 * Shows a movie's details in a full-screen overlay with play, trailer, extra-content, favorite,
 * add/remove and download buttons, and forwards user actions to the optional ContentActionListener
 * given to the constructor. The init block inflates the layout, sets the bottom margin, and binds
 * the buttons. It then either registers this view as the more-content row's presenter or hides
 * that row and shows the full description. The favorite, add/remove and download buttons are bound
 * by toggle methods that set the icon, label and click handler. Their handlers disable or rebind
 * the button, so what a button shows depends on the last toggle call for it. A cancel-download
 * confirmation is added as a full-size child dialog, and its positive action removes the download
 * and resets the download button.
 */
package app.movie.springboard.ui

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.Switch
import android.widget.TextView
import app.ads.util.escapeValues as sanitizeName
import app.R
import app.base.AppResources
import app.common.StringFormatUtils
import app.config.getMediaItemTemplateConfig
import app.config.getNavigationConfig
import app.config.getDownloadsConfig
import app.movie.springboard.presenter.MoreContentListener
import app.offline.download.DisplayMode
import app.ui.actions.ContentActionListener
import app.ui.overlay.OverlayDialog
import app.ui.overlay.createDialog
import app.ui.progress.PresenterView
import app.video.model.ContentItem
import app.video.model.ContentItem2 as PlaybackDetails
import app.video.model.Shelf
import app.video.model.Show
import app.video.model.ViewAllItem
import tv.floatleft.flicore.ui.springboard.movie.view.MoreContentRowView
import tv.floatleft.flicore.ui.springboard.movie.view.MovieContentView

/**
 * Lint is suppressed because the constructor takes the movie and the listener as well as the
 * context, so this view can only be built in code, not inflated from XML.
 */
@SuppressLint("ViewConstructor")
class MovieOverlay(context: Context?, movie: PlaybackDetails, private val listener: ContentActionListener?) :
    RelativeLayout(context), MoreContentListener, PresenterView<MovieSpringboardPresenter2>, ContentActionListener {

    companion object {
        const val TAG = "MovieOverlay"
    }
    /**
     * Holds the cancel-download dialog last created by onCancelDownload, so that the dialog's
     * positive action removes that same child view; it stays null until the first cancel request.
     */
    var dialog: OverlayDialog? = null

    /**
     * Null until assigned from outside; while it is null, the removeDownload call in
     * onCancelDownload is skipped through the safe calls.
     */
    override var presenter: MovieSpringboardPresenter2? = null

    init {
        // The layout is attached to this view as its root, so every findViewById below, and in the
        // toggle methods called with this, resolves inside it; it must run before any lookup.
        View.inflate(context, AppResources.Layout.movie_overlay, this)
        // Keep the scroll content clear of a bottom navigation menu
        val margin = if (getNavigationConfig().navigationMenu.isBottomMenuVisible) this.context.resources
            .getDimension(AppResources.dimen.nav_menu_item_height).toInt() else 0
        // getDimension returns pixels as a float and toInt truncates, so a 56.7 px menu height
        // gives a 56 px margin; with no bottom menu the margin is 0.
        val scrollViewLp =
            findViewById<ScrollView>(AppResources.ViewIds.springboard_scrollview).layoutParams as LayoutParams
        scrollViewLp.setMargins(0, 0, 0, margin)
        // The params are set back through the setter, which requests a new layout so the new
        // bottom margin is applied.
        findViewById<ScrollView>(AppResources.ViewIds.springboard_scrollview).layoutParams = scrollViewLp
        // The height is changed on the existing params object in place; because the view is still
        // being built, the value is read at its first layout pass.
        findViewById<RelativeLayout>(AppResources.ViewIds.springboard_container).layoutParams.height =
            LayoutParams.MATCH_PARENT
        // A tap on the root area outside the buttons asks the listener to dismiss the overlay;
        // with a null listener nothing happens.
        findViewById<LinearLayout>(AppResources.ViewIds.overlayRoot).setOnClickListener {
            listener?.onDismissScreenOverlay()
        }

        // Play sends the movie itself with row 0; the trailer and extra-content buttons below send
        // parentItem or group instead, and do nothing when that value is null.
        findViewById<RelativeLayout>(AppResources.ViewIds.play_button).setOnClickListener {
            listener?.onMediaItemCellClicked(movie, 0)
        }
        findViewById<RelativeLayout>(AppResources.ViewIds.trailer_button).setOnClickListener {
            movie.parentItem?.let { it1 -> listener?.onMediaItemCellClicked(it1, 0) }
        }
        findViewById<RelativeLayout>(AppResources.ViewIds.extra_content_button).setOnClickListener {
            movie.group?.let { listener?.onMediaItemCellClicked(it, 0) }
        }
        // This overlay is passed as viewItem, so the toggle methods find the favorite and
        // add/remove buttons inside it and bind them to the initial movie state.
        toggleFavoriteButton(movie, this)
        toggleActionAddRemoveButton(movie, this)
        findViewById<MovieContentView>(AppResources.ViewIds.movie_content_view).showContent(movie)
        // When more content is enabled, the row reports to this view through onContentSelected and
        // onPlayContent. Otherwise the row is removed from layout and the description cannot be
        // collapsed.
        if (getMediaItemTemplateConfig().moreContent.enabled) {
            findViewById<MoreContentRowView>(AppResources.ViewIds.more_content_row_view).presenter = this
        } else {
            disableDescriptionExpand()
            findViewById<MoreContentRowView>(AppResources.ViewIds.more_content_row_view).visibility = GONE
        }
    }

    /**
     * Choosing an item in the more-content row asks the listener to replace the overlay with that
     * content; this view is not updated in place.
     */
    override fun onContentSelected(content: PlaybackDetails) {
        listener?.onReplaceContentOverlay(content)
    }

    /**
     * Playing from the more-content row follows the same path as the play button, with row 0.
     */
    override fun onPlayContent(content: PlaybackDetails) {
        listener?.onMediaItemCellClicked(content, 0)
    }

    /**
     * maxLines of Integer.MAX_VALUE together with a null ellipsize shows the whole description.
     * The container also loses its click listener, clickability, focusability and enabled state,
     * so neither touch nor key focus can toggle an expanded state.
     */
    fun disableDescriptionExpand() {
        findViewById<ImageView>(AppResources.ViewIds.expand_btn).visibility = View.GONE
        findViewById<TextView>(AppResources.ViewIds.description_txt).maxLines = Integer.MAX_VALUE
        findViewById<TextView>(AppResources.ViewIds.description_txt).ellipsize = null
        findViewById<RelativeLayout>(AppResources.ViewIds.descriptionContainer).setOnClickListener(null)
        findViewById<RelativeLayout>(AppResources.ViewIds.descriptionContainer).isClickable = false
        findViewById<RelativeLayout>(AppResources.ViewIds.descriptionContainer).isFocusable = false
        findViewById<RelativeLayout>(AppResources.ViewIds.descriptionContainer).isEnabled = false
    }

    /**
     * Calls through to the interface's default behavior only.
     */
    override fun onInitialState() {
        super.onInitialState()
    }

    override fun onSpringboardRequested(content: Show) {}

    override fun onFeedContentSelected(content: Show) {}

    /**
     * Returns false both when there is no listener and when the listener reports false.
     */
    override fun isAuthenticated(): Boolean {
        return listener?.isAuthenticated() == true
    }

    /**
     * Left empty; the download buttons below call listener?.onDownloadSelected directly rather
     * than going through this method.
     */
    override fun onDownloadMedia(mediaItem: PlaybackDetails, viewItem: View) {}
    override fun onContentChanged(content: PlaybackDetails) {
    }

    override fun addFavorite(mediaItem: PlaybackDetails, viewItem: View) {
        super.addFavorite(mediaItem, viewItem)
    }

    override fun addUserAction(mediaItem: PlaybackDetails, viewItem: View) {
        super.addUserAction(mediaItem, viewItem)
    }

    /**
     * Only the positive action is wired in this builder chain. The local removeDialog captures
     * mediaItem and viewItem, so confirming removes this item's download and resets the button
     * that opened the dialog.
     */
    override fun onCancelDownload(mediaItem: PlaybackDetails, viewItem: View) {
        fun removeDialog() {
            removeView(dialog)
            // The download is removed by the item's cacheKey through the presenter's binding. Each
            // safe call skips the removal when the presenter, binding or access checker is null.
            presenter?.binding?.accessChecker?.removeDownload(mediaItem.cacheKey)
            // true rebinds the button to its start state, so after cancelling, a tap offers a
            // fresh download.
            toggleMediaDownloadButton(mediaItem, viewItem, true)
        }

        dialog = createDialog(context).
        withTitle(context?.resources
            ?.getString(AppResources.StringIds.cancel_download_dialog_title))
            .withMessage(context?.resources
                ?.getString(AppResources.StringIds.cancel_download_dialog_msg))
            .withPositiveButtonAction {
                removeDialog()
        }
        // MATCH_PARENT on both axes makes the dialog cover the whole overlay.
        dialog?.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        // As the last child added to this RelativeLayout, the dialog is drawn above the overlay's
        // content.
        addView(dialog)
    }


    /**
     * From here to onMediaItemThumbnailClicked, each override only calls the super implementation,
     * adding no behavior of its own.
     */
    override fun onVideoItemCellClicked(mediaItem: PlaybackDetails, row: Int) {
        super.onVideoItemCellClicked(mediaItem, row)
    }

    override fun onGuideCellClicked(guide: Shelf) {
        super.onGuideCellClicked(guide)
    }

    override fun onMediaItemCellClicked(mediaItem: PlaybackDetails, row: Int) {
        super.onMediaItemCellClicked(mediaItem, row)

    }

    override fun removeFavorite(mediaItem: PlaybackDetails, viewItem: View) {
        super.removeFavorite(mediaItem, viewItem)
    }

    override fun removeUserAction(mediaItem: PlaybackDetails, viewItem: View) {
        super.removeUserAction(mediaItem, viewItem)
    }

    override fun onMenuKey(row: Int, column: Int) {
        super.onMenuKey(row, column)
    }

    override fun onSeriesCellClicked(content: Show) {
        super.onSeriesCellClicked(content)
    }

    override fun onNearLastAvailableRow(row: Int) {
        super.onNearLastAvailableRow(row)
    } // ContentActionListener

    override fun onNearLastAvailableItem(row: Int, column: Int) {
        super.onNearLastAvailableItem(row, column)
    } // ContentActionListener

    override fun onDownloadSelected(mediaItem: PlaybackDetails, viewItem: View) {
        super.onDownloadSelected(mediaItem, viewItem)
    }

    override fun onDeleteDownload(mediaItem: PlaybackDetails, view: View) {
        super.onDeleteDownload(mediaItem, view)
    }

    override fun onDismissScreenOverlay() {
        super.onDismissScreenOverlay()
    }

    override fun onReplaceContentOverlay(mediaItem: PlaybackDetails) {
        super.onReplaceContentOverlay(mediaItem)
    }

    override fun onSeasonRowItemClicked(position: Int, season: String?) {
        super.onSeasonRowItemClicked(position, season)
    }

    override fun onEpisodeThumbnailClicked(mediaItem: Int, row: Int) {
        super.onEpisodeThumbnailClicked(mediaItem, row)
    }

    override fun showCancelDownloadDialog(mediaItem: PlaybackDetails, viewRow: View) {
        super.showCancelDownloadDialog(mediaItem, viewRow)
    }

    override fun startListenDownloadMedia(mediaItem: PlaybackDetails, viewRow: View) {
        super.startListenDownloadMedia(mediaItem, viewRow)
    }

    override fun onFocus(position: Int) {
        super.onFocus(position)
    }

    override fun updateAddRemoveButton(series: Show) {
        super.updateAddRemoveButton(series)
    }

    override fun watchTrailer() {
        super.watchTrailer()
    }

    override fun onUserActionAddSelected() {
        super.onUserActionAddSelected()
    }

    override fun onUserActionRemoveSelected() {
        super.onUserActionRemoveSelected()
    }

    override fun onSeriesCellFocused(series: Show, row: Int) {
        super.onSeriesCellFocused(series, row)
    }

    override fun onVideoItemCellFocused(mediaItem: PlaybackDetails, row: Int) {
        super.onVideoItemCellFocused(mediaItem, row)
    }

    override fun onCategoryCellFocused(mediaItem: ContentItem, row: Int) {
        super.onCategoryCellFocused(mediaItem, row)
    }

    override fun onMediaItemCellFocused(mediaItem: PlaybackDetails, row: Int) {
        super.onMediaItemCellFocused(mediaItem, row)
    }

    override fun onCategoryCellClicked(listItem: ContentItem) {
        super.onCategoryCellClicked(listItem)
    }

    override fun onSeriesSelected(series: Show) {
        super.onSeriesSelected(series)
    }

    override fun onViewAllCellClicked(viewAll: ViewAllItem) {
        super.onViewAllCellClicked(viewAll)
    }
    override fun onMediaItemThumbnailClicked(mediaItem: PlaybackDetails) {
        super.onMediaItemThumbnailClicked(mediaItem)
    }

    /**
     * isDownload true binds the start state, offering a download; false binds the downloaded
     * state, offering delete. The downloads config's buttonType picks the icon widgets or the
     * switch widgets, and the other set is hidden first so only one style shows.
     */
    override fun toggleMediaDownloadButton(mediaItem: PlaybackDetails, viewItem: View, isDownload: Boolean) {
        if (getDownloadsConfig().buttonType == DisplayMode.ICON) {
            viewItem.findViewById<Switch>(AppResources.ViewIds.download_media_button_switch).visibility = GONE
            bindIconDownloadButton(mediaItem, viewItem, isDownload)
        } else {
            viewItem.findViewById<ImageView>(AppResources.ViewIds.download_media_button_icon).visibility = GONE
            viewItem.findViewById<RelativeLayout>(AppResources.ViewIds.contentCircularProgressBar).visibility = GONE
            bindSwitchDownloadButton(mediaItem, viewItem, isDownload)
        }
    }

    /**
     * Start state: the switch is off with the start label. A first tap turns the switch on, shows
     * the downloading label and notifies the listener. It also replaces its own click handler, so
     * a second tap opens the cancel confirmation instead of sending another download request.
     */
    private fun bindSwitchDownloadButton(mediaItem: PlaybackDetails, viewItem: View, isDownload: Boolean) {
        viewItem.findViewById<RelativeLayout>(AppResources.ViewIds.download_media_button).isClickable = true
        if (isDownload) {
            viewItem.findViewById<TextView>(AppResources.ViewIds.download_media_button_text)
                .text = viewItem.resources?.getString(AppResources.StringIds.download_media_button_start)
            viewItem.findViewById<Switch>(AppResources.ViewIds.download_media_button_switch)
                .isChecked = false
            viewItem.findViewById<RelativeLayout>(AppResources.ViewIds.download_media_button).setOnClickListener {
                viewItem.findViewById<Switch>(AppResources.ViewIds.download_media_button_switch)
                    .isChecked = true
                viewItem.findViewById<TextView>(AppResources.ViewIds.download_media_button_text)
                    .text = viewItem.resources?.getString(AppResources.StringIds.download_media_button_downloading)
                listener?.onDownloadSelected(mediaItem, viewItem)
                viewItem.findViewById<RelativeLayout>(AppResources.ViewIds.download_media_button).
                setOnClickListener {
                    onCancelDownload(mediaItem, viewItem)
                }
            }
            // Focus moves to the download button after the start state is bound, so key navigation
            // begins on it.
            viewItem.findViewById<RelativeLayout>(R.id.download_media_button).requestFocus()
        } else {
            // Downloaded state: the switch is on with the delete label.
            viewItem.findViewById<Switch>(AppResources.ViewIds.download_media_button_switch)
                .isChecked = true
            viewItem.findViewById<TextView>(AppResources.ViewIds.download_media_button_text)
                .text = viewItem.resources?.getString(AppResources.StringIds.download_media_button_delete)
            // A tap asks the listener to delete the download and at once rebinds the start state,
            // without waiting for any result from the listener.
            viewItem.findViewById<RelativeLayout>(AppResources.ViewIds.download_media_button).setOnClickListener {
                listener?.onDeleteDownload(mediaItem, viewItem)
                toggleMediaDownloadButton(mediaItem, viewItem, true)
            }
        }
    }

    /**
     * The circular progress view is hidden, its text cleared and its progress set to 0 before
     * either state is bound. A rebind after a cancel or delete therefore starts from an empty
     * indicator.
     */
    private fun bindIconDownloadButton(mediaItem: PlaybackDetails, viewItem: View, isDownload: Boolean) {
        viewItem.findViewById<RelativeLayout>(AppResources.ViewIds.download_media_button).isClickable = true
        viewItem.findViewById<RelativeLayout>(AppResources.ViewIds.contentCircularProgressBar).visibility = GONE
        viewItem.findViewById<TextView>(AppResources.ViewIds.circularProgressBarText).text = ""
        viewItem.findViewById<ProgressBar>(AppResources.ViewIds.circularProgressBar).progress = 0
        if (isDownload) {
            viewItem.findViewById<TextView>(AppResources.ViewIds.download_media_button_text)
                .text = viewItem.resources?.getString(AppResources.StringIds.download_media_button_start)
            viewItem.findViewById<ImageView>(AppResources.ViewIds.download_media_button_icon)
                .visibility = View.VISIBLE
            viewItem.findViewById<ImageView>(AppResources.ViewIds.download_media_button_icon)
                .setImageResource(AppResources.drawable.download_start)
            // On tap, the start icon is swapped for the progress ring, the
            // unexpected_time_download image appears and the label becomes cancel. The listener is
            // then notified, and the handler is replaced so that the next tap opens the cancel
            // confirmation.
            viewItem.findViewById<RelativeLayout>(AppResources.ViewIds.download_media_button).setOnClickListener {
                viewItem.findViewById<ImageView>(AppResources.ViewIds.download_media_button_icon)
                    .visibility = View.GONE
                viewItem.findViewById<RelativeLayout>(AppResources.ViewIds.contentCircularProgressBar).visibility =
                    View.VISIBLE
                viewItem.findViewById<ImageView>(AppResources.ViewIds.unexpected_time_download).visibility =
                    View.VISIBLE
                viewItem.findViewById<TextView>(AppResources.ViewIds.download_media_button_text)
                    .text = viewItem.resources?.getString(AppResources.StringIds.download_media_button_cancel)
                listener?.onDownloadSelected(mediaItem, viewItem)
                viewItem.findViewById<RelativeLayout>(AppResources.ViewIds.download_media_button).
                setOnClickListener {
                    onCancelDownload(mediaItem, viewItem)
                }
            }
            viewItem.findViewById<RelativeLayout>(R.id.download_media_button).requestFocus()
        } else {
            // Downloaded state: the done icon with the delete label; delete returns the button to
            // the start state in the same way as the switch style.
            viewItem.findViewById<ImageView>(AppResources.ViewIds.download_media_button_icon).setImageResource(
                AppResources.drawable.download_done)
            viewItem.findViewById<ImageView>(AppResources.ViewIds.download_media_button_icon)
                .visibility = View.VISIBLE
            viewItem.findViewById<TextView>(AppResources.ViewIds.download_media_button_text)
                .text = viewItem.resources?.getString(AppResources.StringIds.download_media_button_delete)
            viewItem.findViewById<RelativeLayout>(AppResources.ViewIds.download_media_button).setOnClickListener {
                listener?.onDeleteDownload(mediaItem, viewItem)
                toggleMediaDownloadButton(mediaItem, viewItem, true)
            }
        }
    }

    /**
     * Only acts when favorites are enabled in the config; otherwise the button keeps whatever
     * visibility the layout gave it. A null disableOnTypes list excludes no types, while a type
     * found in the list hides the button.
     */
    override fun toggleFavoriteButton(mediaItem: PlaybackDetails, viewItem: View) {
        if(getMediaItemTemplateConfig().favorite.enabled) {
                val favoriteList = getMediaItemTemplateConfig().favorite.disableOnTypes
                if (favoriteList != null && favoriteList.contains(mediaItem.type))
                    viewItem.findViewById<RelativeLayout>(AppResources.ViewIds.favorite_button).visibility = GONE
                else {
                    viewItem.findViewById<RelativeLayout>(AppResources.ViewIds.favorite_button).visibility = View.VISIBLE
                    viewItem.findViewById<RelativeLayout>(AppResources.ViewIds.favorite_button).isClickable = true
                    // The live flag chooses the state here: true shows the favorite icon with the
                    // remove label, false shows the unfavorite icon with the add label.
                    if (mediaItem.live) {
                        viewItem.findViewById<ImageView>(AppResources.ViewIds.favorite_button_icon).
                        setImageResource(
                            AppResources.drawable.icon_favorite)
                        viewItem.findViewById<TextView>(AppResources.ViewIds.favorite_button_text).text =
                            viewItem.resources?.getString(AppResources.StringIds.remove_from_favorites)
                        viewItem.findViewById<RelativeLayout>(AppResources.ViewIds.favorite_button)
                            .setOnClickListener {
                                // Clicking turns clickability off so repeated taps are ignored
                                // until a later toggle call makes the button clickable again.
                                viewItem.findViewById<RelativeLayout>(AppResources.ViewIds.favorite_button).isClickable = false
                                listener?.removeFavorite(mediaItem, viewItem)
                            }
                    } else {
                        viewItem.findViewById<ImageView>(AppResources.ViewIds.favorite_button_icon).
                        setImageResource(
                            AppResources.drawable.icon_unfavorite)
                        viewItem.findViewById<TextView>(AppResources.ViewIds.favorite_button_text).text =
                            viewItem.resources?.getString(AppResources.StringIds.add_to_favorites)
                        viewItem.findViewById<RelativeLayout>(AppResources.ViewIds.favorite_button)
                            .setOnClickListener {
                                viewItem.findViewById<RelativeLayout>(AppResources.ViewIds.favorite_button).isClickable = false
                                listener?.addFavorite(mediaItem, viewItem)
                            }
                    }
                }
        }

    }

    /**
     * The favorite flag chooses the remove or add state here; a null favorite counts as not
     * favorited and shows add. Per-type config settings below may then replace the label or hide
     * the button.
     */
    override fun toggleActionAddRemoveButton(mediaItem: PlaybackDetails, viewItem: View) {
        if(getMediaItemTemplateConfig().addRemoveAction.enabled) {
            viewItem.findViewById<RelativeLayout>(AppResources.ViewIds.user_action_add_remove_button).visibility = VISIBLE
            viewItem.findViewById<RelativeLayout>(AppResources.ViewIds.user_action_add_remove_button).isClickable = true
                if (mediaItem.favorite == true) {
                    viewItem.findViewById<ImageView>(AppResources.ViewIds.user_action_add_remove_button_icon).
                    setImageResource(
                        AppResources.drawable.icon_remove)
                    viewItem.findViewById<TextView>(AppResources.ViewIds.user_action_add_remove_button_text).text =
                        viewItem.resources?.getString(AppResources.StringIds.user_action_remove_button)
                    viewItem.findViewById<RelativeLayout>(AppResources.ViewIds.user_action_add_remove_button)
                        .setOnClickListener {
                            // Clickability stays off after a tap until this method is called again
                            // and sets it back.
                            viewItem.findViewById<RelativeLayout>(AppResources.ViewIds.user_action_add_remove_button).isClickable = false
                            listener?.removeUserAction(mediaItem, viewItem)
                        }
                } else {
                    viewItem.findViewById<ImageView>(AppResources.ViewIds.user_action_add_remove_button_icon).
                    setImageResource(
                        AppResources.drawable.icon_add)
                    viewItem.findViewById<TextView>(AppResources.ViewIds.user_action_add_remove_button_text).text =
                        viewItem.resources?.getString(AppResources.StringIds.user_action_add_button)
                    viewItem.findViewById<RelativeLayout>(AppResources.ViewIds.user_action_add_remove_button)
                        .setOnClickListener {
                            viewItem.findViewById<RelativeLayout>(AppResources.ViewIds.user_action_add_remove_button).isClickable = false
                            listener?.addUserAction(mediaItem, viewItem)
                        }
                }
            // Hiding is decided first and applied once at the end, after the default labels are
            // already in place.
            var shouldBeHidden = false
            getMediaItemTemplateConfig().addRemoveAction.also { it ->
                if (it.enabled) {
                    // Per-type settings are looked up by the type after sanitizeName. When there
                    // is no entry, the default labels stay and the button remains visible.
                    if (it.types.rawMap.containsKey(mediaItem.type.sanitizeName())) {
                        val typeProperties =
                            it.types.rawMap[mediaItem.type.sanitizeName()]
                        // An entry with enabled set to false hides the button. Otherwise a label
                        // resource name, if given, replaces the text: the remove name for a
                        // favorited item, the add name for the rest.
                        if (typeProperties?.enabled == false) {
                            shouldBeHidden = true
                        }else if (mediaItem.favorite == true) {
                            typeProperties?.labelResources?.remove?.let { label ->
                                viewItem.findViewById<TextView>(AppResources.ViewIds.user_action_add_remove_button_text).
                                text = StringFormatUtils.getStringResourceByName(viewItem.context, label)
                            }
                        }else{typeProperties?.labelResources?.add?.let { label ->
                            viewItem.findViewById<TextView>(AppResources.ViewIds.user_action_add_remove_button_text).
                            text = StringFormatUtils.getStringResourceByName(viewItem.context, label)
                        } }
                    }
                }else{
                    shouldBeHidden = true
                }
            }
            // The button is only set to GONE; the click listener bound above stays attached.
            if(shouldBeHidden){
                viewItem.findViewById<RelativeLayout>(AppResources.ViewIds.user_action_add_remove_button).visibility =
                    GONE
            }
        }
    }
}
