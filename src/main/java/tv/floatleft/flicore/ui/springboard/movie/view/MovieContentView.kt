/*
 * Shows one content item on a springboard screen: its title, description, thumbnail, play buttons,
 * social counters and download controls. The layout is inflated once in init, which also wires the
 * buttons to the presenter and sets up a description that can collapse, with the toggle decided
 * after the first layout pass. showContent fills the views from a PlaybackDetails and keeps it in
 * selectedContent. showResumeContent later refreshes progress and, when social features are on,
 * the counts, icons and menu. Almost every action goes to a nullable presenter, so clicks made
 * before it is assigned do nothing.
 */
package tv.floatleft.flicore.ui.springboard.movie.view

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.text.util.Linkify
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.RelativeLayout
import app.R
import app.common.DeviceInfo
import app.common.FeaturedLayout
import app.ads.util.AdLayout as ThumbnailType
import app.ads.util.isAudio
import app.ads.util.loadThumbnail
import app.config.getThemeConfig
import app.config.getConfig
import app.config.getDownloadsConfig
import app.video.model.ContentItem2 as PlaybackDetails
import app.offline.download.DisplayMode
import q.a.b.r.j.description.ContentDescriptions
import q.a.b.r.j.description.ResumeHelper
import app.ui.favorites.listener.ItemActionListener
import app.ui.overlay.TextInputDialog
import app.movie.springboard.presenter.SpringboardActionListener
import app.series.springboard.SpringboardDetailsView
import kotlinx.android.synthetic.main.movie_content_view.view.*

class MovieContentView @JvmOverloads constructor(
        ctx: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : RelativeLayout(ctx, attrs, defStyle), SpringboardDetailsView, ItemActionListener {

    // Holds the last item passed to showContent.
    var selectedContent: PlaybackDetails? = null
    // Read from the theme config once, when the view is constructed, and used as the collapsed
    // line cap for the description.
    private val collapsedMaxLines = getThemeConfig().lines.default
    // A negative configured value means the description is not limited when expanded
    val maxLines = if(getThemeConfig().lines.max >= 0){
        getThemeConfig().lines.max
    } else {
        // Integer.MAX_VALUE removes the line cap in practice.
        Integer.MAX_VALUE
    }

    // Every call on it uses a safe call, so a missing presenter makes actions silently do nothing.
    override var presenter: SpringboardActionListener? = null

    init {

        // Must run before the synthetic view references below, because those views exist only once
        // the layout is inflated.
        View.inflate(ctx, R.layout.movie_content_view, this)

        // Each action button only forwards to the presenter and does no work here.
        play_button.setOnClickListener {
            presenter?.onLoadComplete()
        }

        trailer_button.setOnClickListener {
            presenter?.onLoginCancelled()
        }

        extra_content_button.setOnClickListener {
            presenter?.onSessionExpired()
        }

        if(getConfig().socialFeatures){
            socialLayout.visibility = View.VISIBLE
            favorite_state.visibility = View.VISIBLE
            social_details_txt.visibility = View.VISIBLE
            // Registers this view, as an ItemActionListener, as the social menu's delegate.
            menu.delegate = this

            favorite_state.setOnClickListener {
                presenter?.onRefreshStarted()
            }
            // Tints the counters' existing compound drawables with the text colour, and the safe
            // call skips empty drawable slots.
            likeCount.compoundDrawables
                    .forEach { drawable ->
                        drawable?.setColorFilter(likeCount.currentTextColor, PorterDuff.Mode.SRC_IN)
                    }
            dislikeCount.compoundDrawables
                    .forEach { drawable ->
                        drawable?.setColorFilter(likeCount.currentTextColor, PorterDuff.Mode.SRC_IN)
                    }
        }

        // The thumbnail height is overridden only when a positive featured height is configured,
        // and the second call passes the springboard ratio dimen.
        if (FeaturedLayout.getFeaturedItemHeight(context) > 0) {
            thumbnail_img.layoutParams.height = FeaturedLayout.getFeaturedItemHeight(context, dimen = R.dimen.springboard_cell_ratio)
        }
	    description_txt.maxLines = collapsedMaxLines
        // Deferred with post because lineCount and layout are only valid after the text has been
        // laid out.
        description_txt.post {
            if (description_txt.lineCount == collapsedMaxLines &&
                    description_txt.layout.getEllipsisCount(collapsedMaxLines-1) > 0) {
                expand_btn.visibility = View.VISIBLE
                descriptionContainer.setOnClickListener {
                    // The current maxLines value serves as the expanded/collapsed flag, so no
                    // separate state is kept.
                    if (description_txt.maxLines == collapsedMaxLines) {
                        description_txt.maxLines = maxLines
                        setExpandedState()
                    } else {
                        description_txt.maxLines = collapsedMaxLines
                        setCollapsedState()
                    }
                }
            } else {
                expand_btn.visibility = View.GONE
            }
        }
    }



    private fun setDislikeActiveIcon() {
        // The dislike icon sits at the start of the text and the like icon at the end.
        dislikeCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_thumbed_down, 0, 0, 0)
    }

    private fun setLikeActiveIcon() {
        likeCount.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_thumbed_up, 0)
    }

    private fun onDislikeClicked() {
        presenter?.onLoadComplete2()
    }

    private fun onLikeClicked() {
        presenter?.onRetry()
    }

    private fun toggleSocialMenu() {
        menu.toggleVisibility()
    }

    private fun updateDislikeCount(content: PlaybackDetails) {
        // Shows "-" when metadata or the field is null.
        dislikeCount.text = (content.metadata?.cursor ?: "-").toString()
    }

    private fun updateLikeCount(content: PlaybackDetails) {
        likeCount.text = (content.metadata?.oldestId ?: "-").toString()
    }

    private fun setExpandedState() {
        expand_btn.setImageResource(R.drawable.less)
        expand_btn.contentDescription = resources.getString(R.string.minimize)
    }

    private fun setCollapsedState() {
        expand_btn.setImageResource(R.drawable.more_caret)
        expand_btn.contentDescription = resources.getString(R.string.maximize)
    }

    // Color.parseColor throws on an unrecognised format, and any exception becomes null so the
    // caller keeps the current colour.
    private fun parseColorOrNull(value: String): Int? =
            try {
                Color.parseColor(value)
            } catch (e: Exception) {
                null
            }

    private fun setDislikeInactiveIcon() {
        dislikeCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_thumb_down, 0, 0, 0)
    }

    private fun setLikeInactiveIcon() {
        likeCount.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_thumb_up, 0)
    }

    override fun showContent(content: PlaybackDetails) {
        selectedContent = content

        title_txt.text = content.title
        description_txt.text = content.description

        // Only the audio case changes the play button label and icon, and other formats leave them
        // as they are.
        if (content.videoInfo.format.isAudio()) {
            button_play_text.text = context.resources.getString(R.string.play_audio)
            button_play_icon.setImageResource(R.drawable.icon_audio)
        }

        thumbnail_img.loadThumbnail(content, ThumbnailType.Poster)
        // Runs after the description text is set, because it turns web URLs in the current text
        // into links.
        Linkify.addLinks(description_txt, Linkify.WEB_URLS)

        // These buttons are only ever made visible here, never hidden again.
        if (content.parentItem !== null) {
            trailer_button.visibility = View.VISIBLE
        }

        if (content.group !== null) {
            extra_content_button.visibility = View.VISIBLE
        }

        // The safe call allows a layout that has no live view.
        live?.setMediaItem(content)

        // && binds tighter than ||, so the button is hidden when the item is disabled, or when it
        // is locked and not playable. A locked but playable item keeps the button.
        if (content.isDisabled || content.locked && !content.playable) {
            play_button.visibility = View.GONE
        }
        progressBar.layoutParams.width = ResumeHelper.progressBarWidth(progressBarContainer, content)

        // With social features on, the counters and menu toggle get listeners, and otherwise the
        // plain details text and category are shown instead.
        if(getConfig().socialFeatures) {
            likeCount.setOnClickListener {
                onLikeClicked()
            }
            dislikeCount.setOnClickListener {
                onDislikeClicked()
            }
            socialMenuToggle.setOnClickListener {
                toggleSocialMenu()
            }
        } else {
            details_txt.text = ContentDescriptions.buildDescription(content)
            // The integer resource is passed straight to setVisibility, so it must hold a View
            // visibility constant.
            category.setVisibility(resources.getInteger(R.integer.springboard_movie_category_title_visibility));
            category.text = content.category.title
        }

        if (content.locked) {
            lock.visibility = View.VISIBLE
        } else {
            // INVISIBLE keeps the lock's space in the layout.
            lock.visibility = View.INVISIBLE
        }

        // The download area appears only when downloads are enabled and the item has a non-empty
        // video URL.
        if (getDownloadsConfig().isEnabled && content.videoInfo.url.isNotEmpty()) {
            download_media_button.visibility = View.VISIBLE
            val item = content.getMediaItem(context)
            // No stored media item means nothing has been downloaded, and the presenter sets up
            // the button with true.
            if (item == null) {
                presenter?.toggleMediaDownloadButton(content, this, true)
            } else {
                // Check download status and set up the download button accordingly
                if (item.downloadPercent < 100) {
                    // Media is still being downloaded

                    if (getDownloadsConfig().buttonType == DisplayMode.SWITCH) {
                        download_media_button_switch.visibility = View.GONE
                        download_media_button_icon.visibility = View.GONE
                        contentCircularProgressBar.visibility = View.VISIBLE
                        unexpected_time_download.visibility = View.VISIBLE
                    } else {
                        if (getDownloadsConfig().buttonType == DisplayMode.ICON) {
                            download_media_button_icon.visibility = View.VISIBLE
                            download_media_button_icon.setImageResource(R.drawable.unexpected_time_icon)
                            download_media_button_switch.visibility = View.GONE
                        } else {
                            download_media_button_icon.visibility = View.GONE
                            download_media_button_switch.visibility = View.VISIBLE
                            download_media_button_switch.isChecked = true
                        }
                        contentCircularProgressBar.visibility = View.GONE
                        unexpected_time_download.visibility = View.GONE
                    }

                    download_media_button_text.text = resources?.getString(R.string.download_media_button_downloading)

                    // While a download is in progress, a tap cancels it, and the presenter is
                    // asked for the download again on each showContent.
                    download_media_button.setOnClickListener {
                        presenter?.onCancelDownloadRequested(content, this)
                    }
                    presenter?.onDownloadRequested(content, this)
                } else {
                    // Media has finished downloading
                    presenter?.toggleMediaDownloadButton(content, this, false)
                    download_media_button_text.text = resources?.getString(R.string.download_media_button_delete)
                }
            }
        }

        // Favourite and add/remove state are left to the presenter, which receives this view to
        // update.
        presenter?.toggleFavoriteButton(content, this)
        presenter?.toggleActionAddRemoveButton(content, this)
    }

    override fun onCancel() {
        // The comparison with true also handles a null presenter, which falls to the else branch
        // and does nothing.
        if(presenter?.isAuthenticated() == true){
            val dialog = TextInputDialog(getContext())
            dialog.withTitle(context.resources.getString(R.string.flag_content))
                    .withMessage(context.resources.getString(R.string.flag_content_msg))
                    .withPositiveButtonText(context.resources.getString(R.string.confirm))
                    .withNegativeButtonText(context.resources.getString(R.string.cancel))
                    .withPositiveButtonAction {
                        // Blank input leaves the dialog open. Otherwise it hides the keyboard,
                        // removes the overlay and forwards the text through onErrorMessage to the
                        // presenter's showMessage.
                        if (!dialog.findViewById<EditText>(R.id.inputField).text.isBlank()) {
                            val inputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            inputManager.hideSoftInputFromWindow(dialog.findViewById<EditText>(R.id.inputField).windowToken,0)
                            removeView(dialog)
                            onErrorMessage(dialog.findViewById<EditText>(R.id.inputField).text.toString())
                        }
                    }
                    .withNegativeButtonAction {
                        removeView(dialog)
                    }

            // The dialog is added as a full-size child of this view, so it covers the content
            // until it is removed.
            dialog.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT)
            addView(dialog)
        } else {
            presenter?.onDataLoaded()
        }
    }

    override fun showLoadingIndicator() {
        // Shows the whole description and turns off the collapse toggle: no line cap, no ellipsis,
        // and a container that no longer responds to clicks or focus.
        expand_btn.visibility = View.GONE
        description_txt.maxLines = Integer.MAX_VALUE
        description_txt.ellipsize = null
        descriptionContainer.setOnClickListener(null)
        descriptionContainer.isClickable = false
        descriptionContainer.isFocusable = false
        descriptionContainer.isEnabled = false
    }

    override fun onErrorMessage(reason: String) {
        presenter?.showMessage(reason)
    }

    override fun onDismiss() {
        presenter?.onRefresh()
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // On phones, a configuration change resets the thumbnail to fill its parent, while tablets
        // keep the height set in init.
        if (!DeviceInfo.isTablet(context)) {
            thumbnail_img.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    override fun onRefresh() {
        presenter?.onRefreshStarted()
    }

    override fun showResumeContent(content: PlaybackDetails) {
        progressBar.layoutParams.width = ResumeHelper.progressBarWidth(progressBarContainer, content)

        if(getConfig().socialFeatures){
            // resume content is loaded when paired with social media config
            val details: String = "${content.metadata?.owner?.name ?: ""} |" +
                    ContentDescriptions.buildDescription(content)
            social_details_txt.text = details.trimMargin()
            // newestId is shown as the view count, or "-" when it is absent.
            viewCount.text = "${content.metadata?.newestId ?: "-"} Views"
            updateLikeCount(content)
            updateDislikeCount(content)
            presenter?.toggleFavoriteButton(content, this)
            presenter?.toggleActionAddRemoveButton(content, this)

            content.metadata?.let { interaction ->
                with(menu){
                    // Inside with, the menu binds the interaction, and the loaded and hasMore
                    // flags pick the active or inactive like and dislike icons.
                    bindInteraction(interaction)
                    if(interaction.loaded) setLikeActiveIcon() else setLikeInactiveIcon()
                    if(interaction.hasMore) setDislikeActiveIcon() else setDislikeInactiveIcon()
                }
            }
        }
    }

    companion object {
        const val TAG = "MovieContentView"
    }

    override fun updateData(data: Map<String, String>) {
        // getValue throws if "channelColor" is missing, while an unparseable value leaves the
        // title colour unchanged.
        parseColorOrNull(data.getValue("channelColor"))?.let { channelColor ->
            title_txt.setTextColor(channelColor)
        }
    }
}
